/*
 * Operations a PCL service offers to its clients: printer control, terminal information and time,
 * payment transactions, updates, generic messages, barcode reader control, TMS parameters, and
 * callback registration. Most methods return a boolean and take caller-owned arrays such as
 * ReturnCode or ResultCode. Because these are arrays, an implementation can pass codes back
 * through them alongside the boolean.
 */
package com.alnolix.pclservice;

import android.graphics.Bitmap;

public interface IPclService {
	/* Printer Operations */
	boolean serverStatus(byte[] status);

	boolean openPrinter(byte[] ReturnCode);

	boolean closePrinter(byte[] ReturnCode);

	boolean printText(String data, byte[] ReturnCode);

	boolean printBitmap(byte[] data, int Anchor, byte[] ReturnCode);

	boolean storeLogo(String HexaName, int NbCols, byte[] Image, int NbRows, byte[] ReturnCode);

	boolean printLogo(String HexaName, byte[] ReturnCode);

	boolean getPrinterStatus(byte[] ReturnCode);

	/* Terminal properties */
	boolean getTerminalTime(byte[] ReturnCode);

	boolean setTerminalTime(byte[] ReturnCode);

	boolean getTerminalInfo(byte[] LocalInfos, byte[] ReturnCode);

	boolean getTerminalComponents(String organisation);

	/* Transaction */
	boolean doTransaction(TransactionIn transInfos, TransactionOut transOut);

	/**
	 * TransactionID is a plain long, while ClientTID is a long array, so only the latter can carry
	 * a value back to the caller.
	 */
	boolean doTransactionEx(TransactionIn transInfos, TransactionOut transOut, int Peripherals, byte[] PeripheralsNeeded, long TransactionID, byte[] ReturnCode, long[] ClientTID);

	/* Full Update */
	boolean doUpdate(byte[] monVecteurDemandesMAJ);

	/* Reset terminal */
	boolean resetTerminal(int mode);

	/* Input simulation */
	boolean inputSimul(byte[] keys);

	/* Generic messages */
	boolean sendMessage(byte[] msgBuf, int[] msgParams);

	boolean receiveMessage(byte[] msgBuf, int[] msgParams);

	boolean flushMessages();

	/* Launch a Shortcut on the M2OS */
	boolean launchM2OSShortcut(byte[] ShortcutID);

	/* Process the signature capture result */
	void setSignatureCaptureResult(int signatureCatptureResult);
	
	// Open the Barcode Reader
	boolean openBarcode(byte[] ResultCode);
	
	// Close the Barcode Reader
	boolean closeBarcode(byte[] ResultCode);

	/**
	 * Unlike most operations this returns an int rather than a boolean; addDynamicBridgeLocal
	 * below has the same parameters.
	 */
	int addDynamicBridge(int adddelbridge, int socketidx);

	boolean isPrinterBatteryLow(byte[] ReturnCode);

	boolean isPrinterConnected(byte[] ReturnCode);
	
	/**
	 * Pairs with unregisterCallback; a client registers an IPclServiceCallback and removes it with
	 * the same object.
	 */
	void registerCallback(IPclServiceCallback cb);

	void unregisterCallback(IPclServiceCallback cb);
	
	void submitSignatureWithImage(Bitmap sigimage);
	
	boolean getFullSerialNumber(byte[] ResultCode);

	boolean printBitmapObject(Bitmap bmp, byte[] ReturnCode);
	
	int addDynamicBridgeLocal(int adddelbridge, int socketidx);
	
	boolean openBarcodeWithInactivityTo(int inactivityTimeout, byte[] ResultCode);

	// Barcode extension methods
	boolean bcrStartScan(byte[] ResultCode);
	
	boolean bcrStopScan(byte[] ResultCode);
	
	boolean bcrSetReaderMode(int readerMode, byte[] ResultCode);
	
	boolean bcrSetGoodScanBeep(int goodScanBeep, byte[] ResultCode);
	
	boolean bcrEnableTrigger(int trigger, byte[] ResultCode);
	
	boolean bcrSetImagerMode(int imager, byte[] ResultCode);
	
	boolean bcrSetBeep(int frequency, int duration, byte[] ResultCode);
	
	boolean bcrSetLightingMode(int mode, byte[] ResultCode);
	
	boolean bcrSoftReset(byte[] ResultCode);
	
	/**
	 * symb_num gives how many entries of symbologies are meant, so the array may be longer than
	 * the count used.
	 */
	boolean bcrEnableSymbologies(int[] symbologies, int symb_num, byte[] ResultCode);
	
	boolean bcrDisableSymbologies(int[] symbologies, int symb_num, byte[] ResultCode);
	
	String bcrSymbologyToText(int symbology);

	boolean bcrGetFirmwareVersion(byte[] ResultCode);

	boolean bcrSetNonVolatileMode(int nonVolatile, byte[] ResultCode);

	boolean bcrSetSettingsVersion(byte[] version, byte[] ResultCode);

	boolean bcrGetSettingsVersion(byte[] ResultCode);

	/**
	 * Every parameter except ResultCode is a String array, so each can carry a value back to the
	 * caller.
	 */
	boolean tmsReadParam(String[] id, String[] ret, String[] parameterName, String[] parameterValue,	String[] parameterSource, byte[] ResultCode); 

	boolean tmsWriteParam(String component, String operatingSystem, String parameterName, String parameterValue, byte[] ResultCode);

	boolean getSPMCIVersion(byte[] ResultCode);
	boolean setPrinterFont(int fontNumber, byte[] ResultCode);
	
	boolean setBacklightLock(int backlightLock, byte[] ResultCode);
	
	String getAddonVersion();

	/**
	 * The level is passed through the int array rather than the return value, which only reports
	 * success.
	 */
	boolean getBatteryLevel(int[] batteryLevel);
	
	void enableDebugLog(boolean enable);
	
	boolean isDebugLogEnabled();
}
