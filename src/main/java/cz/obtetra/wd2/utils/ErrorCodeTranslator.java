/*
 * Turns an ErrorCode into its localized message text, read from the given Resources.
 */
package cz.obtetra.wd2.utils;

import android.content.res.Resources;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.types.ErrorCode;

public class ErrorCodeTranslator {
	
	public static String translate(ErrorCode code, Resources res) {
		String s = "";
		// A null code throws NullPointerException at the switch.
		switch (code) {
		case action_in_progress: s = res.getString(R.string.e_action_in_progress);break;
		case action_already_stopped: s = res.getString(R.string.e_action_already_stopped); break;
		case unknown_action_id: s = res.getString(R.string.e_unknown_action_id); break;
		// unknown_task has no statement of its own and falls through to share unknown_task_code's
		// message.
		case unknown_task: 
		case unknown_task_code: s = res.getString(R.string.e_unknown_task_code); break;
		case unknown_position: s = res.getString(R.string.e_unknown_position); break;
		case wrong_distance: s = res.getString(R.string.e_wrong_distance); break;
		case task_solved: s = res.getString(R.string.e_task_solved); break;
		case position_error: s = res.getString(R.string.e_position_error); break;
		case ip_used: s = res.getString(R.string.e_ip_used); break;
		case no_ip_address: s = res.getString(R.string.e_no_ip_address); break;
		case wrong_ip_format: s = res.getString(R.string.e_wrong_ip_format); break;
		case wrong_tariff: s = res.getString(R.string.e_wrong_tariff); break;
		case unknown_tariff: s = res.getString(R.string.e_unknown_tariff); break;
		case unknown_contract: s = res.getString(R.string.e_unknown_contract); break;
    	case cannot_save_photo: s = res.getString(R.string.cannot_save_photo); break;
    	case cannot_send_photo: s = res.getString(R.string.cannot_send_photo); break;
		}
		// Any code without a case leaves s as the empty string.
		return s;
		
	}

}
