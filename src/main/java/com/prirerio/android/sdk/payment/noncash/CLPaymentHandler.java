/*
 * Coordinates a payment session on the device. It finds the paired reader, tracks location,
 * validates each payment request and routes it to the cash presenter or the card presenter. The
 * constructor creates the location updater and both presenters, and builds the reader from the
 * paired device's name and address when one is found. Location snapshots arrive through
 * onLocationUpdate and are attached to each payment in doProceedPayment before validation. Results
 * go back to the ICLPaymentService as CLPaymentResponse objects. Reader news goes to
 * onGetReaderCompanion, signature requests go to onProvideSignature, and the rest goes to
 * onGetPaymentResponse.
 */
package com.prirerio.android.sdk.payment.noncash;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;
import com.prirerio.android.sdk.model.CLDeviceTypeEnum;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import unnamed.ApplicationType;
import unnamed.BaseController;
import unnamed.DeviceLookup;
import unnamed.ProductCodes;
import unnamed.LocationCallback;
import unnamed.LocationSnapshot;
import unnamed.LocationUpdater;
import unnamed.CashPaymentPresenter;
import unnamed.CashResponseListener;
import unnamed.PaymentResponseCallback;
import unnamed.PaymentStarter;
import unnamed.ReaderPaymentView;
import unnamed.PaymentPresenter;
import unnamed.TransactionDates;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle logic of payment service.
 */
public class CLPaymentHandler extends BaseController
		implements ICLPaymentHandler, CashResponseListener, LocationCallback, PaymentResponseCallback {

	private static final String TAG = "CLPaymentHandler";
	private LocationUpdater locationUpdater;
	/**
	 * Latest location snapshot; it starts empty and is replaced as a whole on each
	 * onLocationUpdate, so a payment gets whatever snapshot is current when doProceedPayment runs.
	 */
	private LocationSnapshot locationModel;
	/**
	 * Stays null when no paired reader was found. doRegisterReceiver then reports that the reader
	 * should be checked, and card payments get a cash-only message.
	 */
	private CLReaderCompanion reader;
	private ICLPaymentService paymentService;
	/**
	 * One response object is reused for every message this handler creates itself, so the service
	 * receives the same instance each time, with message and success overwritten.
	 */
	private CLPaymentResponse paymentResponse;
	/**
	 * Result of the device lookup: index 0 is the companion name and index 1 its Bluetooth
	 * address.
	 */
	private String[] readerCompanion;
	private PaymentStarter cashPresenter;
	private ReaderPaymentView paymentPresenter;

	public CLPaymentHandler(Context context, Bundle bundle, ICLPaymentService paymentService) {

		super(context);
		this.paymentResponse = new CLPaymentResponse();
		/*
         * this model represent location value. this value will be obtain every
		 * update triggered by LocationUpdater
		 */
		this.locationModel = new LocationSnapshot();
		this.paymentService = paymentService;

		/*
         * setup location provider and register this class as callback for
		 * LocationUpdater. so LocationUpdater should invoke onLocationUpdate
		 * method when location is available.
		 */
		locationUpdater = new LocationUpdater(context, this, bundle);
        /*
         * create cash presenter with this handler as response callback
         */
		cashPresenter = new CashPaymentPresenter(applicationState, this);

		/*
		 * try to obtain the currently paired reader and build the reader
		 * object from it.
		 */
		applicationState.createProductCodes();
		// A null result leaves reader null, and the card presenter below is then built with a null
		// reader.
		readerCompanion = DeviceLookup.findReaderCompanion(ProductCodes.getPrimaryCodes());
		if (readerCompanion != null) {
			// getReader also assigns the reader field itself, so this assignment stores the same
			// object.
			reader = getReader(readerCompanion);
		}
		/*
		 * create the card payment presenter for the reader.
		 */
		paymentPresenter = new PaymentPresenter(context, applicationState, this, reader);

	}

	/**
	 * Get reader object
	 *
	 * @param readerCompanion - Object contains attribute of companion reader.
	 * @return CLReaderCompanion
	 */
	private CLReaderCompanion getReader(String[] readerCompanion) {
		reader = new CLReaderCompanion();
		reader.setCompanionName(readerCompanion[0]);
		reader.setBtAddress(readerCompanion[1]);
		String companionName = readerCompanion[0];
		CLDeviceTypeEnum deviceType = null;
		List<String> namePrefixes = new ArrayList<>();
		String[] codes = ProductCodes.getPrimaryCodes();
		// Only the first two primary codes act as name prefixes, so getPrimaryCodes must return at
		// least two entries or this loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 2; i++) {
			namePrefixes.add(codes[i]);
		}
		// the device type follows the first known name prefix the companion name starts with
		int typeIndex = -1;
		for (int i = 0; i < namePrefixes.size(); i++) {
			if (companionName.startsWith(namePrefixes.get(i))) {
				typeIndex = i;
				break;
			}
		}
		// Example: with prefixes P0 and P1, a name starting with P1 gives index 1 and the second
		// device type; a name matching neither leaves index -1 and a null device type.
		switch (typeIndex) {
			case 0:
				deviceType = CLDeviceTypeEnum.INGENICO_ICMP_122;
				break;
			case 1:
				deviceType = CLDeviceTypeEnum.BBPOS_WISEPAD2_PLUS;
				break;
			default:
				break;
		}
		reader.setDeviceTypeEnum(deviceType);
		return reader;
	}

	/**
	 * Register receiver to initialise payment.
	 */
	@Override
	public void doRegisterReceiver() {
		// Both branches report through onGetReaderCompanion with success false; only when a reader
		// exists is the card presenter asked to register its receiver.
		if (reader != null) {
			paymentResponse.setMessage(context.getResources()
					.getString(R.string.connecting_to) + reader.getCompanionName() + " " + reader.getBtAddress());
			paymentResponse.setSuccess(false);
			paymentService.onGetReaderCompanion(paymentResponse);
			paymentPresenter.registerReceiver(reader);
		} else {
			paymentResponse.setMessage(context.getResources().getString(R.string.check_your_reader));
			paymentResponse.setSuccess(false);
			paymentService.onGetReaderCompanion(paymentResponse);
		}
	}

	/**
	 * Adding default value to that model
	 */
	private CLPayment addPaymentDefaultValue(CLPayment payment) {
		// The reader is set even when null. The location snapshot, GMT offset and SALE type are
		// stamped on the payment, and the shared device store becomes SALE even if validation
		// later fails.
		payment.setReaderCompanion(reader);
		payment.setLocationModel(locationModel);
		payment.setClientTimeZone(TransactionDates.getGmtOffset());
		payment.setTransactionNameEnum(ApplicationType.SALE);
		applicationState.setDeviceStore(ApplicationType.SALE);
		return payment;
	}

	/**
	 * Validate model input
	 */
	private boolean isPaymentDefaultValueValid(CLPayment payment) {
		// The checks run in order: amount, location providers, location fix, transaction type. The
		// first failure sends its message to onGetPaymentResponse and returns, so one problem is
		// reported per attempt.
		if (TextUtils.isEmpty(payment.getAmount())) {
			paymentResponse.setMessage(context.getResources().getString(R.string.amount_is_invalid));
			paymentResponse.setSuccess(false);
			paymentService.onGetPaymentResponse(paymentResponse);
			return false;
		}
		// "gps" and "network" are the standard LocationManager provider names; at least one must
		// be enabled.
		if (!locationUpdater.locationManager.isProviderEnabled("gps")
				&& !locationUpdater.locationManager.isProviderEnabled("network")) {
			paymentResponse.setMessage(context.getResources().getString(R.string.enable_gps));
			paymentResponse.setSuccess(false);
			paymentService.onGetPaymentResponse(paymentResponse);
			return false;
		}
		// The location stays null until onLocationUpdate delivers a snapshot holding one, so an
		// early payment is refused with a wait message.
		if (payment.getLocationModel().location == null) {
			paymentResponse.setMessage(context.getResources().getString(R.string.wait_for_location));
			paymentResponse.setSuccess(false);
			paymentService.onGetPaymentResponse(paymentResponse);
			return false;
		}
		if (payment.getTransactionType() == null) {
			paymentResponse.setMessage(context.getResources().getString(R.string.provide_transaction_type));
			paymentResponse.setSuccess(false);
			paymentService.onGetPaymentResponse(paymentResponse);
			return false;
		}
		return true;
	}

	@Override
	public void doProceedPayment(CLPayment payment) {
		// Defaults must be applied first, because validation reads the location snapshot that
		// addPaymentDefaultValue attaches.
		payment = addPaymentDefaultValue(payment);
		if (isPaymentDefaultValueValid(payment)) {
			// isRequestValid comes from BaseController; when it returns false, this method sends
			// nothing further.
			if (isRequestValid()) {
				// Cash needs neither a reader nor a verification mode and goes straight to the
				// cash presenter.
				if (payment.getTransactionType() == TransactionType.CASH) {
					applicationState.setTransactionType(TransactionType.CASH);
					cashPresenter.startPayment(payment);
				} else {
					payment.setReaderCompanion(reader);
					// For card types, the verification mode is checked before reader presence, so
					// a missing mode is reported even when no reader exists.
					if (payment.getVerificationMode() == null) {
						paymentResponse.setMessage(context.getResources().getString(R.string.provide_verification_mode));
						paymentResponse.setSuccess(false);
						paymentService.onGetPaymentResponse(paymentResponse);

					} else {
						if (reader == null) {
							paymentResponse.setMessage(context.getResources().getString(R.string.not_connect_with_reader_only_cash));
							paymentResponse.setSuccess(false);
							paymentService.onGetPaymentResponse(paymentResponse);
						} else if (payment.getTransactionType() == TransactionType.CREDIT) {
							applicationState.setTransactionType(TransactionType.CREDIT);
							paymentResponse.setMessage(context.getResources().getString(R.string.insert_card));
							paymentResponse.setSuccess(false);
							paymentService.onGetPaymentResponse(paymentResponse);
							paymentPresenter.startCardPayment(reader, payment);
						} else if (payment.getTransactionType() == TransactionType.DEBIT) {
							applicationState.setTransactionType(TransactionType.DEBIT);
							paymentResponse.setMessage(context.getResources().getString(R.string.swipe_card));
							paymentResponse.setSuccess(false);
							paymentService.onGetPaymentResponse(paymentResponse);
							paymentPresenter.startCardPayment(reader, payment);
						}
					}
				}
			}
		}
	}

	@Override
	public void doProceedSignature(String signature) {
		// A null or empty signature is refused before any request check; a non-empty one reaches
		// the card presenter only if the request is valid.
		if (!TextUtils.isEmpty(signature)) {
			if (isRequestValid()) {
				paymentPresenter.confirmSignature(signature);
			}
		} else {
			paymentResponse.setMessage(context.getResources().getString(R.string.please_provide_signature));
			paymentResponse.setSuccess(false);
			paymentService.onGetPaymentResponse(paymentResponse);
		}
	}

	/**
	 * Connect location provider
	 */
	@Override
	public void doConnectLocationProvider() {
		// The client connects only when the updater's availability check passes.
		if (locationUpdater.isGooglePlayAvailable()) {
			locationUpdater.apiClient.connect();
		}
	}

	/**
	 * Start location updates
	 */
	@Override
	public void doUpdateLocation() {
		locationUpdater.startLocationUpdates();
	}

	/**
	 * Start location updates and the payment presenter
	 */
	@Override
	public void doStartPayment() {
		// Location updates and the reader connection start together here, while doUpdateLocation
		// starts only the location updates.
		locationUpdater.startLocationUpdates();
		paymentPresenter.initReaderConnection();
	}

	/**
	 * callback from LocationUpdater to inform updated location.
	 */
	@Override
	public void onLocationUpdate(LocationSnapshot snapshotModel) {
		// Replaces the whole snapshot, so the next doProceedPayment attaches this one.
		locationModel = snapshotModel;
	}

	@Override
	public void doStopUpdateLocation() {
		// Teardown runs only when the availability check passes. Fused updates are removed only
		// while the client is connected, and the GPS status listener removal tolerates
		// UnsupportedOperationException.
		if (locationUpdater.isGooglePlayAvailable()) {
			if (locationUpdater.apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(locationUpdater.apiClient, locationUpdater);
			}
			if (locationUpdater.locationManager != null) {
				try {
					locationUpdater.locationManager.removeGpsStatusListener(locationUpdater);
				} catch (UnsupportedOperationException e) {
					// not added where GpsStatus APIs throw (see LocationUpdater.onConnected)
				}
			}
		}
	}

	/**
	 * Handle the error
	 *
	 * @param errorStatus represent the error message
	 */
	@Override
	public void onGooglePlayServiceNotAvailable(String errorStatus) {
		paymentResponse.setMessage(errorStatus);
		paymentResponse.setSuccess(false);
		paymentService.onGetPaymentResponse(paymentResponse);
	}

	/**
	 * Handle invalid session
	 */
	@Override
	protected void onHandleSessionNotValid() {
		// Session and network problems are reported as ordinary payment responses, with the
		// message and status built by BaseController helpers.
		paymentResponse.setMessage(createSessionNotValidError());
		paymentResponse.setSuccess(createFailedStatus());
		paymentService.onGetPaymentResponse(paymentResponse);
	}

	/**
	 * Handle response if network is not available
	 */
	@Override
	protected void onHandleNoNetwork() {
		paymentResponse.setMessage(createNoNoNetworkError());
		paymentResponse.setSuccess(createFailedStatus());
		paymentService.onGetPaymentResponse(paymentResponse);
	}

	/**
	 * On get payment success response
	 */
	@Override
	public void onGetPaymentSuccessResponse(CLPaymentResponse response) {
		// Presenter responses are relayed unchanged; success, cash and failure results all reach
		// onGetPaymentResponse, so the service tells them apart by their content.
		paymentService.onGetPaymentResponse(response);
	}

	@Override
	public void onGetCashResponse(CLPaymentResponse response) {
		paymentService.onGetPaymentResponse(response);
	}

	@Override
	public void onGetPaymentFailedResponse(CLPaymentResponse response) {
		paymentService.onGetPaymentResponse(response);
	}

	@Override
	public void onGetReaderResponse(CLPaymentResponse response) {
		paymentService.onGetReaderCompanion(response);
	}

	@Override
	public void onProvideSignature(String signatureImage) {
		paymentService.onProvideSignature(signatureImage);
	}

	@Override
	public void doCloseCompanionConnection() {
		// Passes the reader as found at construction, which may be null.
		paymentPresenter.closeReaderConnection(reader);
	}

	@Override
	public void doUnregisterReceiver() {
		paymentPresenter.unregisterReceiver(reader);
	}

	@Override
	public void doLogout() {
		// Logout only clears the session token on the shared state; location updates and the
		// reader connection are left as they are.
		applicationState.setSessionToken(null);
	}
}
