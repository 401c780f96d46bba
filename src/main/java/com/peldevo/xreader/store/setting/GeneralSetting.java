/*
 * Declares an empty settings class that adds nothing to PreferenceBase.
 */
package com.peldevo.xreader.store.setting;

import com.peldevo.xreader.utils.PreferenceBase;

public class GeneralSetting extends PreferenceBase{
    
}
