/*
 * Holds a transaction result as forty-three fixed-width byte fields that arrive through an Android
 * Parcel and are read back as strings. Init allocates each array at its width, and the Parcel
 * constructor calls it before readFromParcel, which fills the arrays in place in the order
 * writeToParcel emits them. There are no setters: fields change only through readFromParcel or
 * direct access from this package, and the getters decode a few of them with the default charset.
 */
package com.alnolix.pclservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class TransactionOut implements Parcelable {
	/**
	 * The four-character codes have the width of cC3Error, so toString can be compared with what
	 * getC3Error returns.
	 */
	public enum ErrorCode{
		SUCCESS("0000"),ERROR("0001");
		private String str;
		ErrorCode(String str) {
			this.str = str;
		}
		@Override
		public final String toString() {
			return str;
		}
	};
	/**
	 * Widths in bytes for the arrays Init allocates. Changing one changes the layout this class
	 * expects in a Parcel and the total from getLength.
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
	 * Package-private arrays whose Init widths must not change, since readFromParcel copies into
	 * them and needs the stored lengths to match.
	 */
	byte[] cAmount;
	byte[] cCurrencyCode;
	byte[] cAmount2;
	byte[] cCurrencyCode2; 
	byte[] cReponseCode; 
	byte[] cC3Error; 
	byte[] cTicketAvailable; 
	byte[] cPan; 
	byte[] cNumAuto; 
	byte[] cSignatureDemande; 
	byte[] cNumTerm; 
	byte[] cTypeMedia; 
	byte[] cIso2; 
	byte[] cCmc7; 
	byte[] cCardType; 
	byte[] cSSCarte; 
	byte[] cTimeLoc; 
	byte[] cCardEndValidityDate; 
	byte[] cCodeService; 
	byte[] cTypeForcage; 
	byte[] cTenderIdent; 
	byte[] cCertificateVA; 
	byte[] cDateTrns; 
	byte[] cHeureTrns; 
	byte[] cPisteK; 
	byte[] cDepassPuce; 
	byte[] cIncidentCam; 
	byte[] cCondSaisie; 
	byte[] cOptionChoisie; 
	byte[] cOptionLibelle; 
	byte[] cNumContexte; 
	byte[] cCodeRejet; 
	byte[] cCAI_Emetteur; 
	byte[] cCAI_Auto; 
	byte[] cTrnsNum; 
	byte[] cNumFile; 
	byte[] cUserData1; 
	byte[] cUserData2; 
	byte[] cNumDossier; 
	byte[] cTypeFacture; 
	byte[] cAxis; 
	byte[] cNumFileV5; 
	byte[] FFU; 
	
	public TransactionOut() {
		Init();
	}
	
	/**
	 * Init runs first so readFromParcel has correctly sized arrays to fill.
	 */
	private TransactionOut(Parcel parcel) {
		Init();
		readFromParcel(parcel);
	}
	/**
	 * Nothing is blank-filled here, unlike TransactionIn. New Java arrays already hold zero bytes,
	 * so every field, not only the ones written below, starts as NUL bytes until a Parcel is read.
	 */
	private void Init(){
		//Init all the datas
		cAmount =new byte[AMOUNT_SIZE];
		cCurrencyCode =new byte[CURRENCY_CODE_SIZE];
		cAmount2 =new byte[AMOUNT_SIZE];
		cCurrencyCode2 =new byte[CURRENCY_CODE_SIZE]; 
		cReponseCode =new byte[4]; 
		cC3Error =new byte[ERROR_CODE_SIZE]; 
		cTicketAvailable =new byte[1]; 
		cPan =new byte[PAN_SIZE]; 
		cNumAuto =new byte[AUTHORIZATION_NUM_SIZE]; 
		cSignatureDemande =new byte[1]; 
		cNumTerm =new byte[TERM_NUM_SIZE]; 
		cTypeMedia =new byte[1]; 
		// ISO2_SIZE with no extra bytes, 38 in total, while TransactionIn's cIso2 has 40.
		cIso2 =new byte[ISO2_SIZE]; 
		cCmc7 =new byte[CMC7_SIZE]; 
		cCardType =new byte[1]; 
		cSSCarte =new byte[1]; 
		cTimeLoc=new byte[6]; 
		cCardEndValidityDate =new byte[END_DATE_VALIDITY_SIZE]; 
		cCodeService =new byte[3]; 
		cTypeForcage =new byte[1]; 
		cTenderIdent =new byte[2]; 
		cCertificateVA =new byte[13]; 
		cDateTrns =new byte[6]; 
		cHeureTrns =new byte[6]; 
		cPisteK =new byte[1]; 
		cDepassPuce =new byte[1]; 
		cIncidentCam =new byte[3]; 
		cCondSaisie =new byte[3]; 
		cOptionChoisie =new byte[8]; 
		cOptionLibelle =new byte[16]; 
		cNumContexte =new byte[8]; 
		cCodeRejet =new byte[36]; 
		cCAI_Emetteur =new byte[28]; 
		cCAI_Auto =new byte[52]; 
		cTrnsNum =new byte[4]; 
		cNumFile =new byte[2]; 
		cUserData1 =new byte[USER_DATA_SIZE]; 
		cUserData2 =new byte[USER_DATA_SIZE]; 
		cNumDossier =new byte[12]; 
		cTypeFacture =new byte[1]; 
		cAxis =new byte[1]; 
		cNumFileV5 =new byte[6]; 
		FFU =new byte[73]; 
		//Terminate the main fields with '\0' and clear FFU
		cAmount[0] = (byte) '\0';
		cNumAuto[0] = (byte) '\0';
		cCardEndValidityDate[0] = (byte) '\0';
		cCmc7[0] = (byte) '\0';
		cIso2[0] =(byte) '\0';
		cPan[0] = (byte) '\0';
		cCurrencyCode[0] = (byte) '\0';
		cC3Error[0] = (byte) '\0';
		cNumTerm[0] = (byte) '\0';
		cUserData1[0] = (byte) '\0';
		Arrays.fill(FFU, (byte) '\0');
	}
	//GET DATA
	public final  String getAmount() {
			String result = new String(cAmount);
			return result;
	}
	/**
	 * Returns the four bytes of cC3Error as text. If the Parcel carried "0000", the result equals
	 * ErrorCode.SUCCESS.toString().
	 */
	public final  String getC3Error() {
		String result = new String(cC3Error);
		return result;
	}
	public final  String getCurrencyCode() {
		String result = new String(cCurrencyCode);
		return result;
	}
	/**
	 * Reads cNumTerm, the 8-byte terminal number field.
	 */
	public final  String getTerminalNumber() {
		String result = new String(cNumTerm);
		return result;
	}	
	/**
	 * Returns only cUserData1; cUserData2 has no getter.
	 */
	public final String getUserData()
	{
		String userData1 = new String(cUserData1);
		return (userData1);
	}	
	/**
	 * Returns the 73 trailing FFU bytes, which stay NUL unless a Parcel overwrites them.
	 */
	public final String getFFU()
	{
		String userData1 = new String(FFU);
		return (userData1);
	}

	@Override
	public final void writeToParcel( Parcel parcel, int flags) {
		parcel.writeByteArray( cAmount );
		parcel.writeByteArray( cCurrencyCode );
		parcel.writeByteArray( cAmount2 );
		parcel.writeByteArray( cCurrencyCode2 ); 
		parcel.writeByteArray( cReponseCode ); 
		parcel.writeByteArray( cC3Error ); 
		parcel.writeByteArray( cTicketAvailable ); 
		parcel.writeByteArray( cPan ); 
		parcel.writeByteArray( cNumAuto ); 
		parcel.writeByteArray( cSignatureDemande ); 
		parcel.writeByteArray( cNumTerm ); 
		parcel.writeByteArray( cTypeMedia ); 
		parcel.writeByteArray( cIso2 ); 
		parcel.writeByteArray( cCmc7 ); 
		parcel.writeByteArray( cCardType ); 
		parcel.writeByteArray( cSSCarte ); 
		parcel.writeByteArray( cTimeLoc ); 
		parcel.writeByteArray( cCardEndValidityDate ); 
		parcel.writeByteArray( cCodeService ); 
		parcel.writeByteArray( cTypeForcage ); 
		parcel.writeByteArray( cTenderIdent ); 
		parcel.writeByteArray( cCertificateVA ); 
		parcel.writeByteArray( cDateTrns ); 
		parcel.writeByteArray( cHeureTrns ); 
		parcel.writeByteArray( cPisteK ); 
		parcel.writeByteArray( cDepassPuce ); 
		parcel.writeByteArray( cIncidentCam ); 
		parcel.writeByteArray( cCondSaisie ); 
		parcel.writeByteArray( cOptionChoisie ); 
		parcel.writeByteArray( cOptionLibelle ); 
		parcel.writeByteArray( cNumContexte ); 
		parcel.writeByteArray( cCodeRejet ); 
		parcel.writeByteArray( cCAI_Emetteur ); 
		parcel.writeByteArray( cCAI_Auto ); 
		parcel.writeByteArray( cTrnsNum ); 
		parcel.writeByteArray( cNumFile ); 
		parcel.writeByteArray( cUserData1 ); 
		parcel.writeByteArray( cUserData2 ); 
		parcel.writeByteArray( cNumDossier ); 
		parcel.writeByteArray( cTypeFacture ); 
		parcel.writeByteArray( cAxis ); 
		parcel.writeByteArray( cNumFileV5 ); 
		parcel.writeByteArray( FFU ); 
	}
	/**
	 * Each readByteArray throws if the stored length differs from the array's Init width, so a
	 * sender must write these forty-three arrays in this order and at these sizes.
	 */
	public final void readFromParcel(Parcel parcel) { 
		parcel.readByteArray(cAmount);
		parcel.readByteArray(cCurrencyCode);
		parcel.readByteArray(cAmount2);
		parcel.readByteArray(cCurrencyCode2); 
		parcel.readByteArray(cReponseCode); 
		parcel.readByteArray(cC3Error); 
		parcel.readByteArray(cTicketAvailable); 
		parcel.readByteArray(cPan); 
		parcel.readByteArray(cNumAuto); 
		parcel.readByteArray(cSignatureDemande); 
		parcel.readByteArray(cNumTerm); 
		parcel.readByteArray(cTypeMedia); 
		parcel.readByteArray(cIso2); 
		parcel.readByteArray(cCmc7); 
		parcel.readByteArray(cCardType); 
		parcel.readByteArray(cSSCarte); 
		parcel.readByteArray(cTimeLoc); 
		parcel.readByteArray(cCardEndValidityDate); 
		parcel.readByteArray(cCodeService); 
		parcel.readByteArray(cTypeForcage); 
		parcel.readByteArray(cTenderIdent); 
		parcel.readByteArray(cCertificateVA); 
		parcel.readByteArray(cDateTrns);
		parcel.readByteArray(cHeureTrns); 
		parcel.readByteArray(cPisteK); 
		parcel.readByteArray(cDepassPuce); 
		parcel.readByteArray(cIncidentCam); 
		parcel.readByteArray(cCondSaisie); 
		parcel.readByteArray(cOptionChoisie); 
		parcel.readByteArray(cOptionLibelle); 
		parcel.readByteArray(cNumContexte); 
		parcel.readByteArray(cCodeRejet); 
		parcel.readByteArray(cCAI_Emetteur); 
		parcel.readByteArray(cCAI_Auto); 
		parcel.readByteArray(cTrnsNum); 
		parcel.readByteArray(cNumFile); 
		parcel.readByteArray(cUserData1); 
		parcel.readByteArray(cUserData2); 
		parcel.readByteArray(cNumDossier); 
		parcel.readByteArray(cTypeFacture); 
		parcel.readByteArray(cAxis); 
		parcel.readByteArray(cNumFileV5);
		parcel.readByteArray(FFU); 
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	
	/**
	 * Android looks up this static field to rebuild instances from a Parcel, and createFromParcel
	 * goes through the private Parcel constructor.
	 */
	public final static  Parcelable.Creator<TransactionOut>CREATOR=new Parcelable.Creator<TransactionOut>() { 
		@Override
		public TransactionOut createFromParcel(Parcel parcel) {
			return new TransactionOut(parcel);
		}
		@Override
		public TransactionOut [] newArray(int size) { 
			return new TransactionOut [size]; 
		}
	};
	/**
	 * Sums the forty-three field widths, 512 bytes with the sizes from Init. This is not the
	 * Parcel size, which adds a length prefix per array.
	 */
	public final int getLength(){
		return (cAmount.length
				+cCurrencyCode.length
				+cAmount2.length
				+cCurrencyCode2.length 
				+cReponseCode.length 
				+cC3Error.length 
				+cTicketAvailable.length 
				+cPan.length 
				+ cNumAuto.length
				+ cSignatureDemande.length
				+ cNumTerm.length
				+ cTypeMedia.length
				+ cIso2.length
				+ cCmc7.length
				+ cCardType.length
				+ cSSCarte.length
				+ cTimeLoc.length
				+ cCardEndValidityDate.length
				+ cCodeService.length
				+ cTypeForcage.length
				+ cTenderIdent.length
				+ cCertificateVA.length
				+ cDateTrns.length
				+ cHeureTrns.length
				+ cPisteK.length
				+ cDepassPuce.length
				+ cIncidentCam.length
				+ cCondSaisie.length
				+ cOptionChoisie.length
				+ cOptionLibelle.length
				+ cNumContexte.length
				+ cCodeRejet.length
				+ cCAI_Emetteur.length
				+ cCAI_Auto.length
				+ cTrnsNum.length
				+ cNumFile.length
				+ cUserData1.length
				+ cUserData2.length
				+ cNumDossier.length
				+ cTypeFacture.length
				+ cAxis.length
				+ cNumFileV5.length
				+ FFU.length);
	}
}
