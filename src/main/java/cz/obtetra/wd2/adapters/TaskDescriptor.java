/*
 * Constants whose toString() names serve as map keys for task child rows;
 * TaskSimpleExpandableListAdapter reads the name, code and type entries.
 */
package cz.obtetra.wd2.adapters;

public enum TaskDescriptor {
	id, name, type, code
}
