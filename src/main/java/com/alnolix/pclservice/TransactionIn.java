/*
 * Holds a transaction request as thirty fixed-width byte fields that start filled with spaces, are
 * set as zero-padded text and travel through an Android Parcel. Init sizes and blanks every array.
 * Each setter goes through setData, which rejects text longer than the field and otherwise
 * left-pads it with '0' via FillWithZero; getters decode the raw bytes back to strings.
 * writeToParcel and readFromParcel copy the arrays in one fixed order, and the Parcel constructor
 * runs Init before reading so each array already has the length the read expects.
 */
package com.alnolix.pclservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.Charset;
import java.util.Arrays;

public final  class TransactionIn implements Parcelable{
	/**
	 * Each constant carries a one-character code, returned by toString, that fits the one-byte
	 * field written by setOperation.
	 */
	public enum OperationType{
		OPERATION_DEBIT("C") , OPERATION_CREDIT("D"), OPERATION_CANCEL("J"),OPERATION_DUPLICATE("K");
		private String str;
		OperationType(String str) {
			this.str = str;
		}
		public final String toString() {
			return str;
		}
	} ;
	/**
	 * The one-character codes fit the one-byte field written by setAuthorizationType.
	 */
	public enum AuthorizationType{
		AUTHORIZATION_FORCED("1"), AUTHORIZATION_NOT_FORCED("2");
		private String str;
		AuthorizationType(String str) {
			this.str = str;
		}
		public final String toString() {
			return str;
		}

	};
	/**
	 * The one-character codes fit the one-byte field written by setCtrlCheque.
	 */
	public enum CheckControl {
		CHECK_CONTROL_FNCI("1"), CHECK_CONTROL_GUARANTEE("2");
		private String str ;
		CheckControl(String str) {
			this.str = str;
		}
		public final String toString() {
			return str;
		}
		
	};
	
	/**
	 * Widths in bytes. Init allocates arrays from them and setData checks input against them, so
	 * changing one changes the Parcel layout and getLength.
	 */
	private static final int AMOUNT_SIZE = 12;
	private static final int CURRENCY_CODE_SIZE =3;
	private static final int OPERATION_SIZE = 1;
	
	private static final int TERM_NUM_SIZE = 8;
	private static final int AUTHORIZATION_TYPE_SIZE = 1;
	private static final int CTRL_CHEQUE_SIZE = 1;
	private static final int PAN_SIZE = 19;
	private static final int AUTHORIZATION_NUM_SIZE = 9;
	private static final int ISO2_SIZE = 38;
	private static final int CMC7_SIZE = 35;
	private static final int END_DATE_VALIDITY_SIZE = 4;
	private static final int USER_DATA_SIZE = 32;
	private static final int ERROR_CODE_SIZE = 4;
	
	/**
	 * ASCII space, the filler left in every field that is never set.
	 */
	private static final byte EMPTY_CHARACTER_CODE = 0x20;
	
	/**
	 * Package-private, so classes in this package can write these arrays directly without
	 * setData's length check. Each array must keep the width Init gave it, because readFromParcel
	 * fills the existing arrays in place.
	 */
	byte[] cAmount;
	byte[] cCurrencyCode;
	byte[] cAmount2;
	byte[] cCurrencyCode2;
	byte[] cOperation;
	byte[] cTenderType;
	byte[] cReaderType;
	byte[] cCustomerPresent;
	byte[] cTermNum;
	byte[] cCashNum;
	byte[] cTrnsNum;
	byte[] cPan; 
	byte[] cCryptoVAD; 
	byte[] cDateInitValidite; 
	byte[] cDateFinValidite; 
	byte[] cIso2; 
	byte[] cAutoType; 
	byte[] cNumContexte; 
	byte[] cNumAuto; 
	byte[] cCtrlCheque; 
	byte[] cIdentCheque; 
	byte[] cCmc7; 
	byte[] cUserData1; 
	byte[] cUserData2; 
	byte[] cOption; 
	byte[] cTutorialMode; 
	byte[] cNumTicket; 
	byte[] cNumDossier; 
	byte[] cTypeFacture;
	byte[] FFU;
	
	//Init
	public TransactionIn() {
		Init();
	}
	/**
	 * Allocates every field at its fixed width, then blanks it. Fields that have no setter keep
	 * these spaces and are still written to the Parcel.
	 */
	private void Init(){
		//Init all datas
		cAmount =new byte[AMOUNT_SIZE];
		cCurrencyCode =new byte[CURRENCY_CODE_SIZE];
		cAmount2 =new byte[AMOUNT_SIZE];
		cCurrencyCode2 =new byte[CURRENCY_CODE_SIZE];
		cOperation =new byte[OPERATION_SIZE];
		cTenderType =new byte[2];
		cReaderType =new byte[2];
		cCustomerPresent =new byte[1];
		cTermNum =new byte[TERM_NUM_SIZE];
		cCashNum =new byte[8];
		cTrnsNum =new byte[4];
		cPan =new byte[PAN_SIZE];
		cCryptoVAD =new byte[3];
		cDateInitValidite =new byte[END_DATE_VALIDITY_SIZE];
		cDateFinValidite =new byte[END_DATE_VALIDITY_SIZE];
		// Two bytes beyond ISO2_SIZE, 40 in total, while TransactionOut allocates only ISO2_SIZE
		// for its cIso2.
		cIso2 =new byte[ISO2_SIZE+2];
		cAutoType =new byte[AUTHORIZATION_TYPE_SIZE];
		cNumContexte =new byte[8];
		cNumAuto =new byte[AUTHORIZATION_NUM_SIZE];
		cCtrlCheque =new byte[CTRL_CHEQUE_SIZE];
		cIdentCheque =new byte[1];
		cCmc7 =new byte[CMC7_SIZE];
		cUserData1 =new byte[USER_DATA_SIZE];
		cUserData2 =new byte[USER_DATA_SIZE];
		cOption =new byte[8];
		cTutorialMode =new byte[1];
		cNumTicket =new byte[8];
		cNumDossier =new byte[12];
		cTypeFacture =new byte[1];
		FFU =new byte[109];
		//Fill the datas with ' '
		Arrays.fill(cAmount,EMPTY_CHARACTER_CODE);
		Arrays.fill(cCurrencyCode,EMPTY_CHARACTER_CODE);
		Arrays.fill(cAmount2,EMPTY_CHARACTER_CODE);
		Arrays.fill(cCurrencyCode2,EMPTY_CHARACTER_CODE);
		Arrays.fill(cOperation,EMPTY_CHARACTER_CODE);
		Arrays.fill(cTenderType,EMPTY_CHARACTER_CODE);
		Arrays.fill(cReaderType,EMPTY_CHARACTER_CODE);
		Arrays.fill(cCustomerPresent,EMPTY_CHARACTER_CODE);
		Arrays.fill(cTermNum,EMPTY_CHARACTER_CODE);
		Arrays.fill(cCashNum,EMPTY_CHARACTER_CODE);
		Arrays.fill(cTrnsNum,EMPTY_CHARACTER_CODE);
		Arrays.fill(cPan,EMPTY_CHARACTER_CODE);
		Arrays.fill(cCryptoVAD,EMPTY_CHARACTER_CODE);
		Arrays.fill(cDateInitValidite,EMPTY_CHARACTER_CODE);
		Arrays.fill(cDateFinValidite,EMPTY_CHARACTER_CODE);
		Arrays.fill(cIso2,EMPTY_CHARACTER_CODE);
		Arrays.fill(cAutoType,EMPTY_CHARACTER_CODE);
		Arrays.fill(cNumContexte,EMPTY_CHARACTER_CODE);
		Arrays.fill(cNumAuto,EMPTY_CHARACTER_CODE);
		Arrays.fill(cCtrlCheque,EMPTY_CHARACTER_CODE);
		Arrays.fill(cIdentCheque,EMPTY_CHARACTER_CODE);
		Arrays.fill(cCmc7,EMPTY_CHARACTER_CODE);
		Arrays.fill(cUserData1,EMPTY_CHARACTER_CODE);
		Arrays.fill(cUserData2,EMPTY_CHARACTER_CODE);
		Arrays.fill(cOption,EMPTY_CHARACTER_CODE);
		Arrays.fill(cTutorialMode,EMPTY_CHARACTER_CODE);
		Arrays.fill(cNumTicket,EMPTY_CHARACTER_CODE);
		Arrays.fill(cNumDossier,EMPTY_CHARACTER_CODE);
		Arrays.fill(cTypeFacture,EMPTY_CHARACTER_CODE);
		Arrays.fill(FFU,EMPTY_CHARACTER_CODE);
		
	}
	//Utilities 
	private void FillWithZero(byte[] data,String str){
		byte[] b = str.getBytes(Charset.defaultCharset());
		for (int i = 0; i < data.length; i++){
			data[i] = '0';
		}
		for (int i = data.length-b.length; i < data.length; i++){
			data[i] = b[i-data.length+b.length];
		}
	}
	/**
	 * Returns false and leaves data untouched when str needs more than length bytes in the default
	 * charset, so a multi-byte character counts for more than one position. A null str throws
	 * NullPointerException from getBytes.
	 */
	private boolean  setData (byte[] data , final int length , String str){
		if(str.getBytes(Charset.defaultCharset()).length > length) return false;
		FillWithZero(data ,str);
		return true;
	}
	
	/**
	 * Decodes the whole field with the default charset, without trimming. After setAmount("1250")
	 * the amount reads back as "000000001250", and a field never set reads back as spaces.
	 */
	private String getData(byte[] data){
		String result = new String(data);
		return result;
	}
	//LOAD DATA
	public final  boolean setAmount(String str) {
		return setData(cAmount, AMOUNT_SIZE, str);
	}
	public final  boolean setTermNum(String str) {
		return setData(cTermNum, TERM_NUM_SIZE, str);
	}
	public final  boolean setCurrencyCode(String str) {
		return setData(cCurrencyCode, CURRENCY_CODE_SIZE, str);
	}
	public final  boolean setOperation(String str) {
		return setData(cOperation, OPERATION_SIZE, str);
	}	
	public final  boolean setAuthorizationType(String str) {
		return setData(cAutoType, AUTHORIZATION_TYPE_SIZE, str);
	}
	public final boolean setCtrlCheque(String str) {
		return setData(cCtrlCheque, CTRL_CHEQUE_SIZE, str);
	}
	public final  boolean setUserData1(String str) {
		return setData(cUserData1, USER_DATA_SIZE, str);
	}
	
	//GET DATA
	public final  String getAmount() {
		return (getData(cAmount));
	}
	public final  String getTermNum() {
		return (getData(cTermNum));
	}
	public final  String getCurrencyCode() {
		return (getData(cCurrencyCode));
	}
	public final  String getOperation() {
		return (getData(cOperation));
	}	
	public final  String getAuthorizationType() {
		return (getData(cAutoType));
	}
	public final  String getCtrlCheque() {
		return (getData(cCtrlCheque));
	}
	public final  String getUserData1() {
		return (getData(cUserData1));
	}

	/**
	 * Init must run first so every array exists at its proper width before readByteArray copies
	 * into it.
	 */
	private TransactionIn(Parcel parcel) {
		Init();
		readFromParcel(parcel);
	}
	@Override
	public final void writeToParcel( Parcel parcel, int flags) {
		parcel.writeByteArray( cAmount );
		parcel.writeByteArray( cCurrencyCode );
		parcel.writeByteArray( cAmount2 );
		parcel.writeByteArray( cCurrencyCode2 );
		parcel.writeByteArray( cOperation );
		parcel.writeByteArray( cTenderType );
		parcel.writeByteArray( cReaderType );
		parcel.writeByteArray( cCustomerPresent );
		parcel.writeByteArray( cTermNum );
		parcel.writeByteArray( cCashNum );
		parcel.writeByteArray( cTrnsNum );
		parcel.writeByteArray( cPan ); 
		parcel.writeByteArray( cCryptoVAD ); 
		parcel.writeByteArray( cDateInitValidite ); 
		parcel.writeByteArray( cDateFinValidite ); 
		parcel.writeByteArray( cIso2 ); 
		parcel.writeByteArray( cAutoType ); 
		parcel.writeByteArray( cNumContexte ); 
		parcel.writeByteArray( cNumAuto ); 
		parcel.writeByteArray( cCtrlCheque ); 
		parcel.writeByteArray( cIdentCheque ); 
		parcel.writeByteArray( cCmc7 ); 
		parcel.writeByteArray( cUserData1 ); 
		parcel.writeByteArray( cUserData2 ); 
		parcel.writeByteArray( cOption ); 
		parcel.writeByteArray( cTutorialMode ); 
		parcel.writeByteArray( cNumTicket ); 
		parcel.writeByteArray( cNumDossier ); 
		parcel.writeByteArray( cTypeFacture );
		parcel.writeByteArray( FFU );
	}
 
	/**
	 * Android looks up this static field to rebuild instances from a Parcel, and createFromParcel
	 * goes through the private Parcel constructor.
	 */
	public final static  Parcelable.Creator<TransactionIn>CREATOR=new Parcelable.Creator<TransactionIn>() { 
		@Override
		public TransactionIn createFromParcel(Parcel parcel) {
			return new TransactionIn(parcel);
		}
		@Override
		public TransactionIn [] newArray(int size) { 
			return new TransactionIn [size]; 
		}
	};
	/**
	 * Parcel.readByteArray copies into the existing array and throws if the stored length differs
	 * from it, so widths and order must match writeToParcel. Being public, it can also refresh an
	 * existing instance in place.
	 */
	public final void readFromParcel(Parcel parcel) { 
		parcel.readByteArray(cAmount);
		parcel.readByteArray(cCurrencyCode);
		parcel.readByteArray(cAmount2);
		parcel.readByteArray(cCurrencyCode2);
		parcel.readByteArray(cOperation);
		parcel.readByteArray(cTenderType);
		parcel.readByteArray(cReaderType);
		parcel.readByteArray(cCustomerPresent);
		parcel.readByteArray(cTermNum);
		parcel.readByteArray(cCashNum);
		parcel.readByteArray(cTrnsNum);
		parcel.readByteArray(cPan); 
		parcel.readByteArray(cCryptoVAD); 
		parcel.readByteArray(cDateInitValidite); 
		parcel.readByteArray(cDateFinValidite); 
		parcel.readByteArray(cIso2); 
		parcel.readByteArray(cAutoType); 
		parcel.readByteArray(cNumContexte); 
		parcel.readByteArray(cNumAuto); 
		parcel.readByteArray(cCtrlCheque); 
		parcel.readByteArray(cIdentCheque); 
		parcel.readByteArray(cCmc7); 
		parcel.readByteArray(cUserData1); 
		parcel.readByteArray(cUserData2); 
		parcel.readByteArray(cOption); 
		parcel.readByteArray(cTutorialMode); 
		parcel.readByteArray(cNumTicket); 
		parcel.readByteArray(cNumDossier); 
		parcel.readByteArray(cTypeFacture);
		parcel.readByteArray(FFU);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	
	/**
	 * Sums the thirty field widths, not the Parcel size, which also holds a length prefix per
	 * array. With the widths from Init this comes to 384 bytes, 109 of them in FFU.
	 */
	public final int getLength(){
		return (cAmount.length
				+cCurrencyCode.length
				+cAmount2.length
				+cCurrencyCode2.length
				+cOperation.length
				+cTenderType.length
				+cReaderType.length
				+cCustomerPresent.length
				+cTermNum.length
				+cCashNum.length
				+cTrnsNum.length
				+cPan.length 
				+cCryptoVAD.length 
				+cDateInitValidite.length 
				+cDateFinValidite.length 
				+cIso2.length 
				+cAutoType.length 
				+cNumContexte.length 
				+cNumAuto.length 
				+cCtrlCheque.length 
				+cIdentCheque.length 
				+cCmc7.length 
				+cUserData1.length 
				+cUserData2.length 
				+cOption.length 
				+cTutorialMode.length 
				+cNumTicket.length 
				+cNumDossier.length 
				+cTypeFacture.length 
				+FFU.length);
	}
	
}
