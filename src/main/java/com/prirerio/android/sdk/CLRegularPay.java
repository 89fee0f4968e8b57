package com.prirerio.android.sdk;

import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.payment.CLVerificationMode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import unnamed.BasePay;

/**
 * Abstract base for card payment options. It adds three sets to BasePay: allowed card schemes,
 * private label names and verification modes. The sets start null unless passed to a constructor.
 * The add methods create a HashSet on first use, while the setters store the given set by
 * reference.
 */
public abstract class CLRegularPay extends BasePay {

    /**
     * Unlike the other two sets, it has no add method, so it can only be replaced as a whole
     * through the setter.
     */
    private Set<CLVerificationMode> verificationModes;

    protected Set<CLCardScheme> validCardSchemes;

    protected Set<String> privateLabels;

    /**
     * Both shorter constructors chain to the three-argument one and pass null for the sets they
     * omit.
     */
    public CLRegularPay(TransactionType type) {
        this(type, null, null);
    }

    public CLRegularPay(TransactionType type, Set<CLCardScheme> validCardSchemes) {
        this(type, validCardSchemes, null);
    }

    public CLRegularPay(TransactionType type, Set<CLCardScheme> validCardSchemes, Set<String> privateLabels) {
        super(type);
        this.validCardSchemes = validCardSchemes;
        this.privateLabels = privateLabels;
    }

    public Set<CLCardScheme> getValidCardSchemes() {
        return validCardSchemes;
    }

    /**
     * Stores the caller's set itself, so later addCardScheme calls change that same set.
     */
    public void setValidCardSchemes(Set<CLCardScheme> validCardSchemes) {
        this.validCardSchemes = validCardSchemes;
    }

    public Set<String> getPrivateLabels() {
        return privateLabels;
    }

    public void setPrivateLabels(Set<String> privateLabels) {
        this.privateLabels = privateLabels;
    }

    public void addCardScheme(CLCardScheme cardScheme) {
        // Creates the set lazily so adding works even when no set was given at construction.
        // Duplicates collapse because the set is a HashSet.
        if (this.validCardSchemes == null) {
            this.validCardSchemes = new HashSet<>();
        }
        this.validCardSchemes.add(cardScheme);
    }

    public void addCardScheme(Collection<CLCardScheme> newValidCardSchemes) {
        if (this.validCardSchemes == null) {
            this.validCardSchemes = new HashSet<>();
        }
        // HashSet.addAll throws NullPointerException for a null collection, so the argument must
        // be non-null.
        this.validCardSchemes.addAll(newValidCardSchemes);
    }

    public void addPrivateLabel(String privateLabel) {
        // Same lazy creation as for card schemes.
        if (this.privateLabels == null) {
            this.privateLabels = new HashSet<>();
        }
        this.privateLabels.add(privateLabel);
    }

    public void addPrivateLabel(Collection<String> newPrivateLabels) {
        if (this.privateLabels == null) {
            this.privateLabels = new HashSet<>();
        }
        // A null collection throws here just as it does in the card scheme version.
        this.privateLabels.addAll(newPrivateLabels);
    }

    public Set<CLVerificationMode> getVerificationModes() {
        return verificationModes;
    }

    public void setVerificationModes(Set<CLVerificationMode> verificationModes) {
        this.verificationModes = verificationModes;
    }
}
