/*
 * Feeds each change of the shape group filter box into SelectShapeGroupActivity.synchronize,
 * passing either the typed text or null.
 */
package cz.obtetra.wd2.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listener for the shape group filter
 */
class ShapeGroupTextWatcher implements TextWatcher {

	SelectShapeGroupActivity selectShapeGroupActivity;

	public ShapeGroupTextWatcher(SelectShapeGroupActivity selectShapeGroupActivity) {
		this.selectShapeGroupActivity = selectShapeGroupActivity;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	/**
	 * Filter text shorter than two characters shows all shape groups.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		String search = editable.toString();
		// For example, "a" calls synchronize(null) and "ab" calls synchronize("ab"); deleting back
		// to one character passes null again. This runs after every single edit.
		if (search.length() > 1)
			selectShapeGroupActivity.synchronize(search);
		else
			selectShapeGroupActivity.synchronize(null);
	}
}
