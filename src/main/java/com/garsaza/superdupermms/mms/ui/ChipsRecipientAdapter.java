/*
 * Recipient suggestion adapter that gives BaseRecipientAdapter this app's dropdown row layout and
 * a preferred limit of ten results.
 */
package com.garsaza.superdupermms.mms.ui;

import android.content.Context;

import com.garsaza.superdupermms.ex.chips.BaseRecipientAdapter;
import com.garsaza.superdupermms.mms.R;

public class ChipsRecipientAdapter extends BaseRecipientAdapter {
    private static final int DEFAULT_PREFERRED_MAX_RESULT_COUNT = 10;

    public ChipsRecipientAdapter(Context context) {
        super(context, DEFAULT_PREFERRED_MAX_RESULT_COUNT, 1);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.mms_chips_recipient_dropdown_item;
    }

    @Override
    protected int getDefaultPhotoResource() {
        // 0 is never a valid Android resource id, so no default photo drawable is named.
        return 0;
    }
}
