/*
 * Validates settlement credentials and starts the settlement flow, reporting outcomes to the
 * ICLSettlementService supplied at construction. The username is checked before the password, each
 * with its own localized message. isRequestValid() then decides whether to go on, and only after
 * that are Credentials built and passed to the presenter. Presenter results, session failures and
 * network failures all go to the same service.
 */
package com.prirerio.android.sdk.settlement;

import android.content.Context;
import android.text.TextUtils;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;

import unnamed.BaseController;
import unnamed.Credentials;
import unnamed.SettlementListener;
import unnamed.SettlementPresenter;
import unnamed.SettlementStarter;

public class CLSettlementHandler extends BaseController implements ICLSettlementHandler , SettlementListener{

	private ICLSettlementService settlementService;
	private SettlementStarter settlementPresenter;
	private CLResponse clResponse;
	
	public CLSettlementHandler(Context context , ICLSettlementService settlementService){
		super(context);
		this.settlementService = settlementService;
		// Stored under the SettlementStarter type, so only start() is reachable; the handler is
		// passed in as its SettlementListener.
		settlementPresenter = new SettlementPresenter(applicationState, this);
	}
	
	@Override
	public void doSettlement(String username, String password) {
	    clResponse = new CLResponse();
        // TextUtils.isEmpty treats null and "" alike, so both fail here before any request check.
        if (TextUtils.isEmpty(username)) {
            clResponse.setMessage(context.getResources().getString(R.string.username_is_mandatory));
            clResponse.setSuccess(false);
            settlementService.onGetSettlementResponse(clResponse);
            return;
        }

        if(TextUtils.isEmpty(password)){
            clResponse.setMessage(context.getResources().getString(R.string.password_is_mandatory));
            clResponse.setSuccess(false);
            settlementService.onGetSettlementResponse(clResponse);
            return;
        }
        
        // Runs only after both fields pass; on false the method returns with no callback of its
        // own.
        if(!isRequestValid()) return;
        
		Credentials credentials = new Credentials(username, password);
		settlementPresenter.start(credentials);
	}

	
    @Override
    public void onGetSettlementResponse(CLResponse clSettlementResponse) {
        settlementService.onGetSettlementResponse(clSettlementResponse);
    }

    @Override
    protected void onHandleSessionNotValid() {
        settlementService.onGetSettlementResponse(sessionNotValidResponse());
    }

    @Override
    protected void onHandleNoNetwork() {
        settlementService.onGetSettlementResponse(noNetworkResponse());
    }
}
