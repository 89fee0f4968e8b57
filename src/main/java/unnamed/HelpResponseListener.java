/*
 * Single-method callback interface that hands a CLHelpResponse to its implementer.
 */
package unnamed;

import com.prirerio.android.sdk.help.CLHelpResponse;

public interface HelpResponseListener {
    void onGetHelpResponse(CLHelpResponse response);
}
