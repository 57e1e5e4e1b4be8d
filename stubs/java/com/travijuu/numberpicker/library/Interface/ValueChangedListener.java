// Stand-in for the com.travijuu numberpicker library, which no registry serves here: a small
// working replacement with only what this app calls (see README).
package com.travijuu.numberpicker.library.Interface;

import com.travijuu.numberpicker.library.Enums.ActionEnum;

/** Told of every change made with the picker's buttons. */
public interface ValueChangedListener {
    void valueChanged(int value, ActionEnum action);
}
