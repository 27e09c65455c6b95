package com.caltabex.pharmatool.interfaces;

import android.content.Intent;

/**
 * A dialog holding an attachments grid: its host activity or fragment passes on the results of
 * the camera and gallery requests the grid started.
 */
public interface onActivityResult_AttachmentsController {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
