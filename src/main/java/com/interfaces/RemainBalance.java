package com.interfaces;

/**
 * A screen that shows the balance left after a self-chit receipt.
 */
public interface RemainBalance {
    void remainBalance(String Status);
}
