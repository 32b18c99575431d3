/*
 * Turns the GSM reading of an Android SignalStrength into a level from 0 to 4.
 */
package cz.obtetra.wd2.client;

import android.telephony.SignalStrength;

/**
 * GSM signal level from 0 (none or unknown) to 4 (great).
 */
public class SignalStrengthWrapper {

    private SignalStrength signalStrength;

    public SignalStrengthWrapper(SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     * ASU 0 to 31, 99 is unknown; for example 10 gives 3.
     */
    public int getGsmLevel() {
        int asu = signalStrength.getGsmSignalStrength();
        // A reading of 2 or less counts as no signal, and 99 is the value for unknown.
        if (asu <= 2 || asu == 99) {
            return 0;
        } else if (asu >= 12) {
            return 4;
        } else if (asu >= 8) {
            return 3;
        } else if (asu >= 5) {
            return 2;
        }
        return 1;
    }
}
