/*
 * Single-method callback that reports the int position of a clicked row.
 */
package com.pelrera.memorial.listener;

public interface OnListRowItemClickListener {
    public void onRowCilck(int position);
}
