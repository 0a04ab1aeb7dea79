/*
 * Callback through which a fragment passes an int code and a Bundle.
 */
package com.dalmedor.yxrcw.base;

import android.os.Bundle;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(int what, Bundle bundle);
}
