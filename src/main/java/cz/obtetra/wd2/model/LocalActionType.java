/*
 * Selects which start request a LocalAction carries.
 */
package cz.obtetra.wd2.model;

public enum LocalActionType
{
	task,
	favourite,
	travel
}
