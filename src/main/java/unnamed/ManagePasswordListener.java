/*
 * Single callback receiving a CLManagePasswordResponse whose message the presenter has already
 * set.
 */
package unnamed;

import com.prirerio.android.sdk.managepassword.CLManagePasswordResponse;

public interface ManagePasswordListener {
    void onGetManagePasswordResponse(CLManagePasswordResponse clManagePasswordResponse);
}
