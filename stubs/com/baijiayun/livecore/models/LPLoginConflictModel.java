// Stand-in for the live-class SDK's login conflict notice (not served): the kind of client that entered later.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

public class LPLoginConflictModel {
    private final LPConstants.LPEndType conflictEndType;

    public LPLoginConflictModel(LPConstants.LPEndType conflictEndType) {
        this.conflictEndType = conflictEndType;
    }

    public LPConstants.LPEndType getConflictEndType() {
        return conflictEndType;
    }
}
