/*
 * Holds the shared application state in plain fields behind one static instance, which
 * BaseController creates on first use. Setters and getters only store and return values, with no
 * checks. The constructor also creates the HTTP client and installs a process-wide cookie manager.
 * Network availability is worked out on each call from the ConnectivityManager.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirerio.android.sdk.CLMerchant;
import com.prirerio.android.sdk.CLPaymentCapability;
import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.model.CLAWSS3Token;
import com.prirerio.android.sdk.model.CLKeyJCE;

import java.net.CookieHandler;
import java.net.CookieManager;

public final class ApplicationStateImpl implements ApplicationState {
    /**
     * Package-visible singleton: BaseController assigns it once and every later controller reuses
     * it, so all of them share one session.
     */
    static ApplicationStateImpl instance;
    private Context context;

    private Credentials sessionInfo;
    private CLKeyJCE keyJce;
    private CLPaymentCapability paymentCapability;
    private NetworkClient networkClient;
    private ApplicationType deviceStore;
    private CLMerchant merchant;
    private TransactionType transactionType;
    private CLAWSS3Token awsToken;
	private String merchantKey;
	private String sessionToken;

    ApplicationStateImpl(Context context) {
        // The context given to the first controller is the one kept for resource lookups and
        // system services.
        this.context = context;
        networkClient = new HttpServiceClient();
        // Replaces the JVM-wide default cookie handler, so HTTP code that consults CookieHandler
        // keeps cookies across requests. Creating a second instance would replace the handler
        // again and drop the stored cookies.
        CookieHandler.setDefault(new CookieManager());
    }

    public final Context getContext() {
        return context;
    }

    public final void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

    public final String getSessionToken() {
		return sessionToken;
	}

    public final void setSessionInfo(Credentials sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public final Credentials getSessionInfo() {
        return sessionInfo;
    }

    /**
     * Checks Wi-Fi first and falls back to mobile data only when Wi-Fi is missing or not
     * connected. Other network types are never considered, and a missing ConnectivityManager
     * yields false.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            }
        }

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
	public final void setKeyJce(CLKeyJCE keyJce) {
		this.keyJce = keyJce;
	}

    @Override
	public final CLKeyJCE getKeyJce() {
		return keyJce;
	}

    @Override
	public final void setPaymentCapability(CLPaymentCapability paymentCapability) {
		this.paymentCapability = paymentCapability;
	}

    @Override
	public final NetworkClient getNetworkClient() {
		return networkClient;
	}

    @Override
	public final void setMerchantKey(String merchantKey) {
		this.merchantKey = merchantKey;
	}

    @Override
	public final ProductCodes createProductCodes() {
		return new ProductCodes();
	}

    @Override
	public final void setDeviceStore(ApplicationType deviceStore) {
		this.deviceStore = deviceStore;
	}

    @Override
    public final void setMerchant(CLMerchant merchant) {
		this.merchant = merchant;
	}

    @Override
	public final CLMerchant getMerchant() {
		return merchant;
	}

    @Override
	public final void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

    @Override
	public final TransactionType getTransactionType() {
		return transactionType;
	}

    @Override
	public final void setAwsToken(CLAWSS3Token awsToken) {
		this.awsToken = awsToken;
	}

    @Override
	public final CLAWSS3Token getAwsToken() {
		return awsToken;
	}
}
