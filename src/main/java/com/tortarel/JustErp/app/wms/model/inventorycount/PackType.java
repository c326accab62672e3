/*
 * Enumerates pack kinds, each tied to a fixed integer code.
 */
package com.tortarel.JustErp.app.wms.model.inventorycount;

public enum PackType {
    None(0), Pack(1), Bin(2), Cart(3), Carry(4), DefaultPack(9), BinOrPack(91), BinOrPick(92), BinAndPackAndDefault(93);

    private int mState = 0;

    private PackType(int state) {
        this.mState = state;
    }

    /**
     * Returns the code given in the declaration, for example 4 for Carry and 93 for
     * BinAndPackAndDefault.
     */
    public int getPackType() {
        return this.mState;
    }
}
