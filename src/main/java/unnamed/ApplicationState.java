/*
 * Process-wide state shared by controllers and presenters. It holds the Android context, the
 * session token and credentials, the encryption key, the merchant, the transaction type and the
 * storage token, and it also provides a network check and the HTTP client.
 */
package unnamed;

import android.content.Context;

import com.prirerio.android.sdk.CLMerchant;
import com.prirerio.android.sdk.CLPaymentCapability;
import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.model.CLAWSS3Token;
import com.prirerio.android.sdk.model.CLKeyJCE;

public interface ApplicationState {
    Context getContext();

    void setSessionToken(String sessionToken);

    /**
     * Controllers treat a null token as having no valid session.
     */
    String getSessionToken();

    void setSessionInfo(Credentials sessionInfo);

    Credentials getSessionInfo();

    boolean isNetworkAvailable();

    void setKeyJce(CLKeyJCE keyJce);

    CLKeyJCE getKeyJce();

    void setPaymentCapability(CLPaymentCapability paymentCapability);

    /**
     * Client that requesters use to send their service calls.
     */
    NetworkClient getNetworkClient();

    void setMerchantKey(String merchantKey);

    ProductCodes createProductCodes();

    void setDeviceStore(ApplicationType deviceStore);

    void setMerchant(CLMerchant merchant);

    CLMerchant getMerchant();

    void setTransactionType(TransactionType transactionType);

    TransactionType getTransactionType();

    void setAwsToken(CLAWSS3Token awsToken);

    CLAWSS3Token getAwsToken();
}
