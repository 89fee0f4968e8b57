package unnamed;

import com.prirerio.android.sdk.bean.TransactionType;

/**
 * A payment option of the merchant's payment capability.
 */
public abstract class BasePay {

    protected String id;
    protected TransactionType transactionType;

    protected BasePay(TransactionType transactionType) {
        this.transactionType = transactionType;
    }
}
