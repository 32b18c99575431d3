/*
 * Refilters the task list whenever the search field changes. It calls syncModel with the text once
 * that text has at least two characters, and with null otherwise.
 */
package cz.obtetra.wd2.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listener for filter
 */
class TaskFilterTextWatcher implements TextWatcher{

	TaskActivity taskActivity;

	public TaskFilterTextWatcher(TaskActivity taskActivity){
		this.taskActivity = taskActivity;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		final String search = editable.toString();
		final int groupCount = taskActivity.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < groupCount; i++)
			taskActivity.getExpandableListView().expandGroup(i);

		if (search != null && search.length() > 1)
			taskActivity.syncModel(search);
		else
			taskActivity.syncModel(null);
		// Groups are expanded both before and after refiltering so every matching row stays
		// visible.
		for (int i = 0; i < groupCount; i++)
			taskActivity.getExpandableListView().expandGroup(i);
	}
}
