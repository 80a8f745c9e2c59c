package com.interfaces;

import com.mibetec.collectionagent.models.AutoFIllInformation;

/**
 * A screen that takes the group reference picked from the list.
 */
public interface SelectGrpREf {
    void callsetData(AutoFIllInformation data);
}
