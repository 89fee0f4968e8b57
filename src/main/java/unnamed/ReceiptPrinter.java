/*
 * Turns a CLPaymentResponse, or for the last builder plain caller text, into one byte array of
 * printer command sequences and receipt text. Each public static builder writes into its own
 * ByteArrayOutputStream in a fixed order: reset and peripheral-on sequences, an optional asset
 * logo rendered through WisePadController.getImageCommand, the merchant header, and transaction
 * rows laid out with TextFormatter, DateFormatter and AmountFormatter. After those come a padded
 * total line, optional wrapped footers, four line feeds and the peripheral-off sequence. The
 * static byte arrays are the only shared state and the builders only read them. Any exception
 * inside a builder is printed and becomes a null return, so callers must check for null before
 * sending the bytes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bbpos.wisepad.WisePadController;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Holds no instance state. Every builder is static and creates its own output stream, so separate
 * calls share nothing except the command arrays, which no shown code reassigns.
 */
public final class ReceiptPrinter {

	/**
	 * Byte sequences that the builders copy whole into the stream between pieces of text. Every
	 * builder writes resetCommand first, before any other sequence.
	 */
	private static byte[] resetCommand = new byte[] { 0x1B, 0x40 };
	/**
	 * Every builder writes peripheralOnCommand right after resetCommand and writes
	 * peripheralOffCommand as its last sequence before toByteArray, so the pair brackets the whole
	 * receipt. When a builder fails midway it returns null instead, and neither sequence reaches
	 * the caller.
	 */
	private static byte[] peripheralOnCommand = new byte[] { 0x1B, 0x3D, 0x01 };
	private static byte[] peripheralOffCommand = new byte[] { 0x1B, 0x3D, 0x02 };
	/**
	 * lineFeedCommand ends a printed line. Text written between two feeds lands on one line, which
	 * is why a label and a value written without a feed between them print side by side.
	 */
	private static byte[] lineFeedCommand = new byte[] { 0x0A };
	/**
	 * The three alignment sequences differ only in their last byte. The builders treat an
	 * alignment as lasting until the next alignment write, which is why they switch back to
	 * alignLeftCommand straight after each right-aligned time-zone text.
	 */
	private static byte[] alignLeftCommand = new byte[] { 0x1B, 0x61, 0x00 };
	private static byte[] alignCenterCommand = new byte[] { 0x1B, 0x61, 0x01 };
	private static byte[] alignRightCommand = new byte[] { 0x1B, 0x61, 0x02 };
	/**
	 * In every builder, each boldOnCommand write is later matched by a boldOffCommand write, so
	 * text after a bold heading, card number or total returns to normal weight.
	 */
	private static byte[] boldOnCommand = new byte[] { 0x1B, 0x45, 0x01 };
	private static byte[] boldOffCommand = new byte[] { 0x1B, 0x45, 0x00 };
	/**
	 * The font sequences differ only in their last byte. The builders use fontBCommand for body
	 * rows, fontCCommand for headline, card-number and total lines, and fontDCommand for agreement
	 * text and the footers that follow it.
	 */
	private static byte[] fontACommand = new byte[] { 0x1B, 0x4D, 0x00 };
	private static byte[] fontBCommand = new byte[] { 0x1B, 0x4D, 0x01 };
	private static byte[] fontCCommand = new byte[] { 0x1B, 0x4D, 0x02 };
	private static byte[] fontDCommand = new byte[] { 0x1B, 0x4D, 0x03 };
	/**
	 * doubleSizeCommand is written during header setup. Most builders keep it until
	 * normalSizeCommand is written before the agreement text or the cash footer, but
	 * buildQrPaymentReceipt and buildTextReceipt never write normalSizeCommand after it.
	 */
	private static byte[] normalSizeCommand = new byte[] { 0x1D, 0x21, 0x00 };
	private static byte[] doubleSizeCommand = new byte[] { 0x1D, 0x21, 0x11 };
	/**
	 * Every builder writes spacingNormalCommand as part of its header setup, before any text.
	 */
	private static byte[] spacingNormalCommand = new byte[] { 0x1B, 0x20, 0x00 };
	private static byte[] spacingWideCommand = new byte[] { 0x1B, 0x20, 0x01 };
	private static byte[] cjkModeOffCommand = new byte[] { 0x1C, 0x28, 0x41, 0x02, 0x00, 0x30, 0x00 };
	private static byte[] cjkModeOnCommand = new byte[] { 0x1C, 0x28, 0x41, 0x02, 0x00, 0x30, 0x01 };

	/**
	 * Builds the plain card sale receipt. It prints the logo, the merchant header, unmasked TID
	 * and MID, card type, card number, holder name, SALE or VOID SALE, batch and invoice, date,
	 * time and zone, reference and approval rows, the total and a TC line. The optional
	 * description, fixed PIN and no-signature notices, agreement text and footers come last.
	 * isPaymentVoided changes only the heading and adds a minus to the amount. Null comes back if
	 * the logo asset cannot be opened or decoded, if a field it calls getBytes on is null, or if
	 * the amount does not parse as an int.
	 */
	public static byte[] buildSaleReceipt(Context context, String logoFileName, CLPaymentResponse response, boolean isPaymentVoided) {
		try {
			// All output collects in memory. Nothing is sent to a printer here; the caller
			// receives the finished array.
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			command.write(resetCommand);
			command.write(peripheralOnCommand);
			command.write(alignCenterCommand);

			// printer logo
			InputStream is = context.getAssets().open(logoFileName);
			// Sizes the buffer from is.available(), fills it with one read and closes the stream
			// before decoding. If no asset has the given name, open throws and the builder returns
			// null.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			// by wisepad
			Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			// Scales the logo to 225 pixels wide and keeps its aspect ratio, with height =
			// round(225 / width * height). A 450x300 image becomes 225x150. The false argument
			// turns off filtering. If decodeByteArray cannot decode the asset it returns null,
			// getWidth then throws, and the builder returns null.
			bmp = Bitmap.createScaledBitmap(bmp, 225, (int) Math.round(((double) 225 / (double) bmp.getWidth()) * bmp.getHeight()), false);
			// The second argument, 150, is passed unchanged by every builder that prints an image,
			// logo or signature.
			byte[] image = WisePadController.getImageCommand(bmp, 150);
			command.write(image, 0, image.length);

			// Three line feeds separate the logo from the merchant name.
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// merchant name and address
			command.write(alignCenterCommand);
			// Header setup: text after this prints centred, at the size and font set here, until
			// later writes change them.
			command.write(spacingNormalCommand);
			command.write(doubleSizeCommand);
			command.write(fontBCommand);

			// The merchant and its name are required. A null merchant or null name throws, and the
			// receipt becomes null. By contrast, each of the three address lines is simply skipped
			// when null. The second address line is printed before the first.
			command.write(response.getMerchant().getName().getBytes());
			command.write(lineFeedCommand);
			if (response.getMerchant().getAddressSecond() != null) {
				command.write(response.getMerchant().getAddressSecond().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getAddressFirst() != null) {
				command.write(response.getMerchant().getAddressFirst().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getCity() != null) {
				command.write(response.getMerchant().getCity().getBytes());
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(alignLeftCommand);
			// TID and MID are joined to their labels by string concatenation, so a null value
			// prints as the text null rather than failing.
			String tid = "TID: " + response.getTid();
			String mid = "MID: " + response.getMid();

			// TextFormatter.formatRow puts the two texts on one line. The numeric strings passed
			// beside them are its per-column arguments, and they vary between rows and builders.
			command.write(TextFormatter.formatRow("18", tid, "13", mid).getBytes());
			command.write(lineFeedCommand);

			// card type
			if (response.getCardType() != null) {
				// When there is no card type, the line falls back to the fixed text CARD TYPE
				// DEBIT.
				command.write("CARD TYPE ".getBytes());
				command.write(response.getCardType().getBytes());
			} else {
				command.write("CARD TYPE DEBIT".getBytes());
			}

			// card number
			command.write(lineFeedCommand);
			// The card number prints bold in font C on its own line, and then font B is restored.
			// It is written exactly as getCardNo returns it, without the grouping done in the
			// masked builders. The holder name written after it must be non-null, or getBytes
			// throws and the receipt becomes null.
			command.write(fontCCommand);
			command.write(boldOnCommand);
			command.write(response.getCardNo().getBytes());
			command.write(boldOffCommand);
			command.write(fontBCommand);
			command.write(lineFeedCommand);

			// card holder
			command.write(response.getCustomerName().getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// void sale
			command.write(fontCCommand);
			command.write(boldOnCommand);
			// This heading is the only place a void differs from a sale before the amount. The
			// sign of the amount is chosen separately further down.
			if (isPaymentVoided) {
				command.write("VOID SALE".getBytes());
			} else {
				command.write("SALE".getBytes());
			}
			command.write(boldOffCommand);
			command.write(lineFeedCommand);

			String batchNo = "BATCH: " + response.getBatchNo();
			String invoiceNo = "INVOICE NO: " + response.getInvoiceNo();

			command.write(fontBCommand);
			command.write(TextFormatter.formatRow("19", batchNo, "19", invoiceNo).getBytes());
			command.write(lineFeedCommand);

			// date and time
			String formattedDateYear = DateFormatter.formatDayMonthYear(response.getTransDate());
			// The date passes through DateFormatter.formatDayMonthYear. The time is printed
			// exactly as getTransTime returns it.
			String date = "DATE : " + formattedDateYear;
			String time = "TIME:  " + response.getTransTime();
			command.write(TextFormatter.formatRow("19", date, "19", time).getBytes());
			command.write(lineFeedCommand);

			// gmt
			command.write(alignRightCommand);
			// The zone suffix prints right-aligned as (GMT, the getClientTransactionTimeZone text
			// and a closing bracket. Alignment returns to left before the line feed so the
			// following rows start on the left. A null zone throws and the receipt becomes null.
			command.write("(GMT".getBytes());
			command.write(response.getClientTransactionTimeZone().getBytes());
			command.write(")".getBytes());
			command.write(alignLeftCommand);
			command.write(lineFeedCommand);

			String refNo = "REF. NO: " + response.getRefNo();
			String approvalCode = "APPR.CODE:" + response.getApprovalCode();

			command.write(TextFormatter.formatRow("19", refNo, "17", approvalCode).getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// Integer.parseInt accepts only an optional sign and digits within int range. A value
			// with a decimal point, an empty string or a null amount throws NumberFormatException,
			// and the builder returns null.
			int amnt = Integer.parseInt(response.getAmount());
			String totalStr = "TOTAL";

			String amount;
			if (isPaymentVoided) {
				// The parsed int goes through AmountFormatter.formatCurrency. A void prefixes the
				// result with a minus sign, so its total reads negative.
				amount = "-Rp. " + AmountFormatter.formatCurrency(amnt);
			} else {
				amount = "Rp. " + AmountFormatter.formatCurrency(amnt);
			}

			command.write(fontCCommand);
			command.write(boldOnCommand);
			// Right-aligns the amount on a 21-character line after the 5-character TOTAL label,
			// adding 21 - 5 - amount length spaces. An 11-character amount gets 5 spaces. If label
			// and amount already reach 21 characters, the loop does not run and the two are
			// written with no gap.
			String format = totalStr;
			for (int i = 0; i < 21 - totalStr.length() - amount.length(); i++) {
				format += " ";
			}
			command.write((format + amount).getBytes());
			command.write(boldOffCommand);
			command.write(lineFeedCommand);
			command.write(fontBCommand);
			command.write(alignLeftCommand);
			command.write("TC: ".getBytes());
			// The TC line falls back to a dash when the response has no application cryptogram.
			command.write((response.getApplicationCryptogram() != null ? response.getApplicationCryptogram() : "-").getBytes());
			command.write(lineFeedCommand);

			// The description block prints only for a non-null, non-empty description. It is
			// passed through TextFormatter.wrapText with 38 as the second argument, the same value
			// the footers use.
			if (response.getTransDesc() != null && !response.getTransDesc().equals("")) {
				command.write("DESC: ".getBytes());
				command.write(lineFeedCommand);
				command.write(TextFormatter.wrapText(response.getTransDesc(), 38).getBytes());
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(alignCenterCommand);

			// These notices are fixed text. This builder prints them whatever the response
			// contains.
			String pinStatus = "NO SIGNATURE REQUIRED";
			command.write(pinStatus.getBytes());
			command.write(lineFeedCommand);

			String pinStatus2 = "*** PIN VERIFICATION SUCCESS ***";
			command.write(pinStatus2.getBytes());
			command.write(lineFeedCommand);

			String approvalAgreement = "I AGREE TO PAY ABOVE TOTAL AMOUNT";
			String approvalAgreement2 = "ACCORDING TO CARD ISSUER AGREEMENT";

			// Switches to normal size and font D. No later write changes size or font again, so
			// the agreement, the copy label and both footers all print this way.
			command.write(normalSizeCommand);
			command.write(fontDCommand);
			command.write(approvalAgreement.getBytes());
			command.write(lineFeedCommand);
			command.write(approvalAgreement2.getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);
			command.write("--- CUSTOMER COPY ---".getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);

			// Writes the wrapped merchant footer one segment at a time, splitting at each \n and
			// writing lineFeedCommand in its place. indexStart moves past each newline found, and
			// after the loop the text after the last newline is written. For A\nB the loop writes
			// A, then the tail writes B, each followed by a feed. Text with no newline skips the
			// loop and is written whole.
			if (response.getFooterReceiptMerchant() != null) {
				// footer
				String footerMerchant = TextFormatter.wrapText(response.getFooterReceiptMerchant(), 38);
				int indexStart = 0;
				int indexEnd = footerMerchant.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerMerchant.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerMerchant.indexOf("\n", indexEnd + 1);
				}

				command.write(footerMerchant.substring(indexStart, footerMerchant.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			// The bank footer is split the same way and prints after the merchant footer when both
			// are present.
			if (response.getFooterReceiptBank() != null) {
				// footer
				String footerBank = TextFormatter.wrapText(response.getFooterReceiptBank(), 38);

				int indexStart = 0;
				int indexEnd = footerBank.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerBank.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerBank.indexOf("\n", indexEnd + 1);
				}

				command.write(footerBank.substring(indexStart, footerBank.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			// Four trailing line feeds end the receipt before the peripheral-off sequence.
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(peripheralOffCommand);

			// toByteArray returns everything written so far, in write order.
			return command.toByteArray();

		} catch (Exception e) {
			// Any failure is only logged through printStackTrace: a missing asset, a null field,
			// an unparsable amount or a write error. The partial stream is discarded and null is
			// returned.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the receipt for a QR payment, so it needs no Context or logo. It prints a bold
	 * merchant header, then TID and MID, date and time, zone, reference and approval rows and a
	 * fixed ISSUER NAME line. A payment-proof heading with the transaction ID between two
	 * underscore rules follows, then bill and paid amounts in IDR and fixed footer lines. It has
	 * no void variant, and both amount lines show the same getAmount value.
	 */
	public static byte[] buildQrPaymentReceipt(CLPaymentResponse response) {
		try {
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(resetCommand);
            command.write(peripheralOnCommand);
            command.write(alignCenterCommand);

            // merchant name and address
            command.write(spacingNormalCommand);
            command.write(doubleSizeCommand);
            command.write(fontCCommand);
            command.write(boldOnCommand);

            // The merchant name here prints bold in font C, unlike the card receipts, which use
            // font B. Bold is turned off and font B restored before the address lines.
            command.write(response.getMerchant().getName().getBytes());
            command.write(boldOffCommand);
            command.write(fontBCommand);
            command.write(lineFeedCommand);
			if (response.getMerchant().getAddressSecond() != null) {
				command.write(response.getMerchant().getAddressSecond().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getAddressFirst() != null) {
				command.write(response.getMerchant().getAddressFirst().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getCity() != null) {
				command.write(response.getMerchant().getCity().getBytes());
				command.write(lineFeedCommand);
			}
            command.write(lineFeedCommand);

            // terminal id
            command.write(alignLeftCommand);
            // TID and MID are concatenated inline. The second column argument here is "20", where
            // the card receipts pass "13".
            command.write(TextFormatter.formatRow("18", "TID: "+response.getTid(), "20", "MID: "+response.getMid()).getBytes());
            command.write(lineFeedCommand);

            // date and time
            command.write(TextFormatter.formatRow("19", "DATE: "+DateFormatter.formatDayMonthYear(response.getTransDate()), "19", "TIME: "+response.getTransTime()).getBytes());
            command.write(lineFeedCommand);

            // gmt
            command.write(alignRightCommand);
            command.write("(GMT".getBytes());
            command.write(response.getClientTransactionTimeZone().getBytes());
            command.write(")".getBytes());
            command.write(alignLeftCommand);
            command.write(lineFeedCommand);

            // ref no and approval code
            command.write(TextFormatter.formatRow("19", "REF. NO: "+response.getRefNo(), "19", "APPR.CODE: "+response.getApprovalCode()).getBytes());
            command.write(lineFeedCommand);

            // ISSUER NAME is a fixed label; nothing from the response is printed after it.
            command.write("ISSUER NAME".getBytes());
            command.write(lineFeedCommand);
            command.write(lineFeedCommand);

			command.write(lineFeedCommand);
			command.write(alignCenterCommand);
			command.write(fontCCommand);
			// Underscore rules above and below frame the centred heading and invoice line in font
			// C.
			command.write("________________________".getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(boldOnCommand);
			command.write("BUKTI PEMBAYARAN".getBytes());
			command.write(boldOffCommand);
			command.write(lineFeedCommand);
			// transaction id
			command.write(("Invoice ID :"+response.getTransactionID()).getBytes());
			command.write(lineFeedCommand);
			command.write(fontCCommand);
			command.write("________________________".getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

            command.write(alignLeftCommand);
            command.write(fontBCommand);
            // The bill row is padded so that label, spaces and value total 38 characters. With the
            // 16-character label and an 11-character value such as IDR plus seven characters, 38 -
            // 16 - 11 = 11 spaces are inserted.
            int amnt = Integer.parseInt(response.getAmount());
            String billAmount = "Bill Amount   : ";
            String formatBillAmount = "IDR "+ AmountFormatter.formatCurrency(amnt);
            String billRow = billAmount;
            for (int i = 0; i < 38 - billAmount.length() - formatBillAmount.length(); i++) {
                billRow += " ";
            }
            command.write((billRow+formatBillAmount).getBytes());
            command.write(lineFeedCommand);
            command.write(lineFeedCommand);

            command.write(boldOnCommand);
            // The paid row parses the same amount again, prints in bold, and pads to 32 characters
            // instead of 38. With the 14-character label and an 11-character value, 32 - 14 - 11 =
            // 7 spaces are added.
            int amnt2 = Integer.parseInt(response.getAmount());
            String paidAmount = "Paid Amount : ";
            String formatPaidAmount = "IDR "+ AmountFormatter.formatCurrency(amnt2);
            String paidRow = paidAmount;
            for (int i = 0; i < 32 - paidAmount.length() - formatPaidAmount.length(); i++) {
                paidRow += " ";
            }
            command.write((paidRow+formatPaidAmount).getBytes());
            command.write(boldOffCommand);
            command.write(lineFeedCommand);
            command.write(lineFeedCommand);

            command.write(fontCCommand);
            command.write("--- CUSTOMER COPY ---".getBytes());
            command.write(lineFeedCommand);
            command.write(lineFeedCommand);
            // footer
            command.write("PAY BY QR".getBytes());
			command.write(lineFeedCommand);
			command.write("A SERVICE BY DIMO".getBytes());
			command.write(lineFeedCommand);
			command.write("*** PROVIDED BY Enabler Name ***".getBytes());

			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(peripheralOffCommand);

			return command.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Card sale layout with masked TID and MID and the card number grouped in fours with a (Swipe)
	 * or (Chip) tag. It adds a fixed masked expiry, chip data rows when a cryptogram exists, and a
	 * tip label with blank total rows. It uses the short-year date and the labels TRACE, RREF# and
	 * APPR. Besides the null cases of buildSaleReceipt, a TID under four characters or a MID under
	 * five makes it return null.
	 */
	public static byte[] buildMaskedSaleReceipt(Context context, String logoFileName, CLPaymentResponse response, boolean isPaymentVoided) {
		try {
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			command.write(resetCommand);
			command.write(peripheralOnCommand);
			command.write(alignCenterCommand);

			// printer logo
			InputStream is = context.getAssets().open(logoFileName);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			bmp = Bitmap.createScaledBitmap(bmp, 225, (int) Math.round(((double) 225 / (double) bmp.getWidth()) * bmp.getHeight()), false);
			byte[] image = WisePadController.getImageCommand(bmp, 150);
			command.write(image, 0, image.length);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// merchant name and address
			command.write(alignCenterCommand);
			command.write(spacingNormalCommand);
			command.write(doubleSizeCommand);
			command.write(fontBCommand);

			command.write(response.getMerchant().getName().getBytes());
			command.write(lineFeedCommand);
			if (response.getMerchant().getAddressSecond() != null) {
				command.write(response.getMerchant().getAddressSecond().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getAddressFirst() != null) {
				command.write(response.getMerchant().getAddressFirst().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getCity() != null) {
				command.write(response.getMerchant().getCity().getBytes());
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(alignLeftCommand);

			// Masks all but the last four TID characters: maskedWith = length - 4 asterisks, then
			// the last four characters. An 8-character TID becomes four asterisks and its final
			// four. A TID of exactly four characters prints unmasked. A shorter one gives a
			// negative start to substring, which throws, so the receipt becomes null.
			String tidx = response.getTid();
			int maskedWith = tidx.length() - 4;
			StringBuffer maskedStr = new StringBuffer();
			for (int i = 0; i < maskedWith; i++) {
				maskedStr.append("*");
			}
			maskedStr.append(tidx.substring(maskedWith, tidx.length()));

			// The MID keeps its last five characters. A 15-character MID becomes 10 asterisks
			// followed by its final five, and a MID under five characters throws in substring.
			String midx = response.getMid();
			int maskedWith2 = midx.length() - 5;
			StringBuffer maskedStr2 = new StringBuffer();
			for (int i = 0; i < maskedWith2; i++) {
				maskedStr2.append("*");
			}
			maskedStr2.append(midx.substring(maskedWith2, midx.length()));

			String tid = maskedStr.toString();
			String mid = maskedStr2.toString();

			// Label and masked value go into separate formatRow columns, so the value prints to
			// the right of its label on the same line.
			command.write(TextFormatter.formatRow("19", "TERMINAL ID: ", "19", tid).getBytes());
			command.write(lineFeedCommand);
			command.write(TextFormatter.formatRow("19", "MERCHANT ID: ", "19", mid).getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// card type
			if (response.getCardType() != null) {
				// When getCardType is null this block is skipped, but the line feed below still
				// runs, so an empty line takes its place.
				command.write("CARD TYPE : ".getBytes());
				command.write(response.getCardType().getBytes());
			}

			// card number
			command.write(lineFeedCommand);
			String cardFlag;
			// Only a null cryptogram marks the card as swiped. Any non-null cryptogram, even an
			// empty string, marks it as chip.
			if (response.getApplicationCryptogram() == null) {
				cardFlag = " (Swipe)";
			} else {
				cardFlag = " (Chip)";
			}

			command.write(boldOnCommand);
			// group the card number in blocks of four digits
			StringBuilder groupedCardNo = new StringBuilder(response.getCardNo());
			// Inserts a space every four characters, counted from the right end. len starts at
			// length - 4 and drops by 4 each pass, and working right to left keeps the lower
			// indices valid. A 16-digit number becomes four groups of four. A 15-digit number
			// gives a 3-digit first group, and numbers of four characters or fewer stay unchanged.
			int len = groupedCardNo.length() - 4;
			while (len > 0) {
				groupedCardNo.insert(len, " ");
				len -= 4;
			}

			command.write(groupedCardNo.toString().getBytes());
			// The swipe or chip tag is written directly after the number, on the same bold line.
			command.write(cardFlag.toString().getBytes());
			command.write(boldOffCommand);

			command.write(fontBCommand);
			command.write(lineFeedCommand);

			// card holder
			command.write(response.getCustomerName().getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// void sale
			command.write(fontCCommand);
			command.write(boldOnCommand);
			if (isPaymentVoided) {
				command.write("VOID SALE".getBytes());
			} else {
				command.write("SALE".getBytes());
			}
			command.write(boldOffCommand);

			command.write(fontBCommand);
			// No line feed follows the SALE or VOID SALE heading, so this EXP row continues the
			// same printed line, now in font B. The second column argument depends on which
			// heading was written: "20" after VOID SALE, "29" after SALE.
			if (isPaymentVoided) {
				command.write(TextFormatter.formatRow("2", "", "20", "EXP  :    **/**").getBytes());
			} else {
				command.write(TextFormatter.formatRow("2", "", "29", "EXP  :    **/**").getBytes());
			}

			command.write(lineFeedCommand);

			// date and time
			String formattedDateShotYear = DateFormatter.formatDayMonthShortYear(response.getTransDate());
			// This layout calls formatDayMonthShortYear, while the unmasked receipts call
			// formatDayMonthYear.
			String date = "DATE : " + formattedDateShotYear;

			String time = "TIME: " + response.getTransTime();
			command.write(TextFormatter.formatRow("19", date, "19", time).getBytes());
			command.write(lineFeedCommand);

			// gmt
			command.write(alignRightCommand);
			command.write("(GMT".getBytes());
			command.write(response.getClientTransactionTimeZone().getBytes());
			command.write(")".getBytes());
			command.write(alignLeftCommand);
			command.write(lineFeedCommand);

			String batchNo = "BATCH: " + response.getBatchNo();
			// The invoice number appears under the label TRACE in this layout.
			String invoiceNo = "TRACE:   " + response.getInvoiceNo();

			command.write(TextFormatter.formatRow("19", batchNo, "19", invoiceNo).getBytes());
			command.write(lineFeedCommand);

			String refNo = "RREF#: " + response.getRefNo();
			String approvalCode = "APPR.:   " + response.getApprovalCode();

			command.write(TextFormatter.formatRow("19", refNo, "19", approvalCode).getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);

			// apl id
			command.write(alignLeftCommand);

			// The four chip data rows print only when a cryptogram exists. Inside the block,
			// getAIDICC, getApplicationLabel and getTerminalVerificationResults must all be
			// non-null, or getBytes throws and the receipt becomes null.
			if (response.getApplicationCryptogram() != null) {
				command.write("APPL ID  : ".getBytes());
				command.write(response.getAIDICC().getBytes());
				command.write(lineFeedCommand);

				command.write("APP NAME : ".getBytes());
				command.write(response.getApplicationLabel().getBytes());
				command.write(lineFeedCommand);

				command.write("APP CRYPT: ".getBytes());
				command.write(response.getApplicationCryptogram().getBytes());
				command.write(lineFeedCommand);

				command.write("TVR VALUE: ".getBytes());
				command.write(response.getTerminalVerificationResults().getBytes());
				command.write(lineFeedCommand);

				command.write(lineFeedCommand);
			}

			// Uses the same 21-character right alignment as TOTAL, but the AMOUNT label has 6
			// characters. An 11-character amount therefore gets 21 - 6 - 11 = 4 spaces.
			int amnt = Integer.parseInt(response.getAmount());
			String totalStr = "AMOUNT";
			String amount;
			if (isPaymentVoided) {
				amount = "-Rp. " + AmountFormatter.formatCurrency(amnt);
			} else {
				amount = "Rp. " + AmountFormatter.formatCurrency(amnt);
			}

			// total
			command.write(fontCCommand);
			command.write(boldOnCommand);
			String format = totalStr;
			for (int i = 0; i < 21 - totalStr.length() - amount.length(); i++) {
				format += " ";
			}
			command.write((format + amount).getBytes());
			command.write(boldOffCommand);
			command.write(lineFeedCommand);

			command.write(fontBCommand);
			// TIP AMOUNT is a bare label. It is followed by a dashed rule in the value column and
			// a bold Total Amount row whose value column is empty; no tip or second total is
			// calculated here.
			command.write("TIP AMOUNT ".getBytes());
			command.write(lineFeedCommand);

			command.write(TextFormatter.formatRow("19", "", "19", "----------------").getBytes());
			command.write(lineFeedCommand);

			// total text
			command.write(fontCCommand);
			command.write(boldOnCommand);
			command.write(TextFormatter.formatRow("15", "Total Amount ", "16", "").getBytes());
			command.write(lineFeedCommand);
			command.write(boldOffCommand);

			command.write(fontBCommand);
			if (response.getTransDesc() != null && !response.getTransDesc().equals("")) {
				command.write("DESC: ".getBytes());
				command.write(lineFeedCommand);
				command.write(TextFormatter.wrapText(response.getTransDesc(), 38).getBytes());
				command.write(lineFeedCommand);
			}

			command.write(alignCenterCommand);
			// This layout prints no PIN line, only the centred no-signature notice.
			command.write("=NO SIGNATURE REQUIRED=".getBytes());
			command.write(lineFeedCommand);

			command.write(normalSizeCommand);
			command.write(fontDCommand);
			// The agreement text here is mixed case, unlike the upper-case text in
			// buildSaleReceipt.
			command.write("I Agree To Pay The Above Total Amount".getBytes());
			command.write(lineFeedCommand);
			command.write("According To The Card Issuer Agreement".getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);
			command.write("--- CUSTOMER COPY ---".getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);

			// Footers are handled exactly as in buildSaleReceipt: wrapped, split at newlines into
			// separate lines, merchant footer before bank footer.
			if (response.getFooterReceiptMerchant() != null) {
				// footer
				String footerMerchant = TextFormatter.wrapText(response.getFooterReceiptMerchant(), 38);
				int indexStart = 0;
				int indexEnd = footerMerchant.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerMerchant.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerMerchant.indexOf("\n", indexEnd + 1);
				}

				command.write(footerMerchant.substring(indexStart, footerMerchant.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			if (response.getFooterReceiptBank() != null) {
				// footer
				String footerBank = TextFormatter.wrapText(response.getFooterReceiptBank(), 38);
				int indexStart = 0;
				int indexEnd = footerBank.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerBank.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerBank.indexOf("\n", indexEnd + 1);
				}

				command.write(footerBank.substring(indexStart, footerBank.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(peripheralOffCommand);

			return command.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] buildDipSaleReceipt(Context context, String logoFileName, CLPaymentResponse response, boolean isPaymentVoided) {
		try {
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			command.write(resetCommand);
			command.write(peripheralOnCommand);
			command.write(alignCenterCommand);

			// printer logo
			InputStream is = context.getAssets().open(logoFileName);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			bmp = Bitmap.createScaledBitmap(bmp, 225, (int) Math.round(((double) 225 / (double) bmp.getWidth()) * bmp.getHeight()), false);
			byte[] image = WisePadController.getImageCommand(bmp, 150);
			command.write(image, 0, image.length);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// merchant name and address
			command.write(alignCenterCommand);
			command.write(spacingNormalCommand);
			command.write(doubleSizeCommand);
			command.write(fontBCommand);

			command.write(response.getMerchant().getName().getBytes());
			command.write(lineFeedCommand);

			if (response.getMerchant().getAddressSecond() != null) {
				command.write(response.getMerchant().getAddressSecond().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getAddressFirst() != null) {
				command.write(response.getMerchant().getAddressFirst().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getCity() != null) {
				command.write(response.getMerchant().getCity().getBytes());
				command.write(lineFeedCommand);
			}

			// Unlike buildSaleReceipt, no blank line is written before the TID row here, so it
			// follows the last address line directly.
			command.write(alignLeftCommand);
			String tid = "TID: " + response.getTid();
			String mid = "MID: " + response.getMid();

			command.write(TextFormatter.formatRow("18", tid, "13", mid).getBytes());
			command.write(lineFeedCommand);

			// card type
			if (response.getCardType() != null) {
				// The card type line has three cases. With both type and cryptogram, the type is
				// printed followed by (DIP). With a type but no cryptogram, CARD TYPE and the type
				// are printed. Without a type, CARD TYPE DEBIT is printed whatever the cryptogram.
				if (response.getApplicationCryptogram() != null) {
					command.write(response.getCardType().getBytes());
					command.write(" (DIP)".getBytes());
				} else {
					command.write("CARD TYPE ".getBytes());
					command.write(response.getCardType().getBytes());
				}
			} else {
				command.write("CARD TYPE DEBIT".getBytes());
			}

			// card number
			command.write(lineFeedCommand);
			command.write(fontCCommand);
			command.write(boldOnCommand);
			command.write(response.getCardNo().getBytes());
			command.write(boldOffCommand);

			command.write(fontBCommand);
			command.write(lineFeedCommand);

			// card holder
			command.write(response.getCustomerName().getBytes());
			command.write(lineFeedCommand);

			// void sale
			command.write(fontCCommand);
			command.write(boldOnCommand);
			if (isPaymentVoided) {
				command.write("VOID".getBytes());
			} else {
				command.write("SALE".getBytes());
			}

			command.write(boldOffCommand);
			command.write(lineFeedCommand);
			command.write(fontBCommand);
			// The expiry is a fixed masked placeholder; no expiry field is read from the response.
			command.write("EXP DATE : **/**".getBytes());
			command.write(lineFeedCommand);

			String batchNo = "BATCH NO : " + response.getBatchNo();
			String invoiceNo = "TRACE NO : " + response.getInvoiceNo();

			command.write(TextFormatter.formatRow("19", batchNo, "19", invoiceNo).getBytes());
			command.write(lineFeedCommand);

			// date and time
			String formattedDateYear = DateFormatter.formatDayMonthYear(response.getTransDate());
			String date = "DATE : " + formattedDateYear;

			String time = "TIME:  " + response.getTransTime();
			command.write(TextFormatter.formatRow("19", date, "19", time).getBytes());
			command.write(lineFeedCommand);

			// gmt
			command.write(alignRightCommand);
			command.write("(GMT".getBytes());
			command.write(response.getClientTransactionTimeZone().getBytes());
			command.write(")".getBytes());
			command.write(alignLeftCommand);
			command.write(lineFeedCommand);

			String refNo = "REF.NO : " + response.getRefNo();
			String approvalCode = "APPR.CODE:" + response.getApprovalCode();

			command.write(TextFormatter.formatRow("19", refNo, "17", approvalCode).getBytes());
			command.write(lineFeedCommand);

			// The chip block prints the card type again, then TVR, TC and AID. If a cryptogram is
			// present but getCardType is null, getBytes throws here and the receipt becomes null,
			// even though the line above handled the null type. No feed follows the AID value; the
			// feed after the block ends that line.
			if (response.getApplicationCryptogram() != null) {
				command.write(lineFeedCommand);
				command.write(response.getCardType().getBytes());
				command.write(lineFeedCommand);
				command.write("TVR   : ".getBytes());
				command.write(response.getTerminalVerificationResults().getBytes());
				command.write(lineFeedCommand);
				command.write("TC    : ".getBytes());
				command.write(response.getApplicationCryptogram().getBytes());
				command.write(lineFeedCommand);
				command.write("AID   : ".getBytes());
				command.write(response.getAIDICC().getBytes());
			}

			command.write(lineFeedCommand);

			// formatGroupedInteger replaces formatCurrency in both dip builders. The 21-character
			// padding below is computed the same way from whatever length it returns.
			int amnt = Integer.parseInt(response.getAmount());
			String totalStr = "TOTAL";
			String amount;
			if (isPaymentVoided) {
				amount = "-Rp. " + AmountFormatter.formatGroupedInteger(amnt);
			} else {
				amount = "Rp. " + AmountFormatter.formatGroupedInteger(amnt);
			}

			// total
			command.write(fontCCommand);
			command.write(boldOnCommand);
			String format = totalStr;
            for (int i = 0; i < 21 - totalStr.length() - amount.length(); i++) {
                format += " ";
            }
            command.write((format + amount).getBytes());
            command.write(boldOffCommand);
            command.write(lineFeedCommand);

            command.write(fontBCommand);
			if (response.getTransDesc() != null && !response.getTransDesc().equals("")) {
				command.write("DESC: ".getBytes());
				command.write(lineFeedCommand);
				command.write(TextFormatter.wrapText(response.getTransDesc(), 38).getBytes());
				command.write(lineFeedCommand);
			}

            command.write(lineFeedCommand);
            command.write(alignCenterCommand);

			String agreeTransaction = "I AGREE TO PAY ABOVE TOTAL AMOUNT";
			String agreeTransaction2 = "ACCORDING TO CARD ISSUER AGREEMENT";
			// The PIN and no-signature notices come after the agreement lines here, in font D, the
			// reverse of the order in buildSaleReceipt.
			String agreeTransaction3 = "*** PIN SUCCESS ***";
			String agreeTransaction4 = "*** SIGNATURE NOT REQUIRED ***";

			command.write(normalSizeCommand);
			command.write(fontDCommand);
			command.write(agreeTransaction.getBytes());
			command.write(lineFeedCommand);
			command.write(agreeTransaction2.getBytes());
			command.write(lineFeedCommand);
			command.write(agreeTransaction3.getBytes());
			command.write(lineFeedCommand);
			command.write(agreeTransaction4.getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);
			// The copy label here has two dashes on each side, unlike the three used by the
			// non-dip builders.
			command.write("-- CUSTOMER COPY --".getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);

			if (response.getFooterReceiptMerchant() != null) {
				// footer
				String footerMerchant = TextFormatter.wrapText(response.getFooterReceiptMerchant(), 38);
				int indexStart = 0;
				int indexEnd = footerMerchant.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerMerchant.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerMerchant.indexOf("\n", indexEnd + 1);
				}

				command.write(footerMerchant.substring(indexStart, footerMerchant.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			if (response.getFooterReceiptBank() != null) {
				// footer
				String footerBank = TextFormatter.wrapText(response.getFooterReceiptBank(), 38);
				int indexStart = 0;
				int indexEnd = footerBank.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerBank.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerBank.indexOf("\n", indexEnd + 1);
				}

				command.write(footerBank.substring(indexStart, footerBank.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(peripheralOffCommand);

			return command.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Follows the buildSaleReceipt layout up to the description. It then prints the signature
	 * bitmap from getSignature above a SIGN rule, in place of the PIN and no-signature notices. A
	 * null signature makes getWidth throw, and the receipt becomes null.
	 */
	public static byte[] buildSignedSaleReceipt(Context context, String logoFileName, CLPaymentResponse response, boolean isPaymentVoided) {
		try {
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			command.write(resetCommand);
			command.write(peripheralOnCommand);
			command.write(alignCenterCommand);

			// printer logo
			InputStream is = context.getAssets().open(logoFileName);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			// by wisepad
			Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			bmp = Bitmap.createScaledBitmap(bmp, 225, (int) Math.round(((double) 225 / (double) bmp.getWidth()) * bmp.getHeight()), false);
			byte[] image = WisePadController.getImageCommand(bmp, 150);
			command.write(image, 0, image.length);

			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// merchant name and address
			command.write(spacingNormalCommand);
			command.write(doubleSizeCommand);
			command.write(fontBCommand);

			command.write(response.getMerchant().getName().getBytes());
			command.write(lineFeedCommand);
			if (response.getMerchant().getAddressSecond() != null) {
				command.write(response.getMerchant().getAddressSecond().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getAddressFirst() != null) {
				command.write(response.getMerchant().getAddressFirst().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getCity() != null) {
				command.write(response.getMerchant().getCity().getBytes());
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(alignLeftCommand);
			String tid = "TID: " + response.getTid();
			String mid = "MID: " + response.getMid();

			command.write(TextFormatter.formatRow("18", tid, "13", mid).getBytes());
			command.write(lineFeedCommand);

			// card type
			if (response.getCardType() != null) {
				command.write("CARD TYPE ".getBytes());
				command.write(response.getCardType().getBytes());
			} else {
				command.write("CARD TYPE DEBIT".getBytes());
			}

			// card number
			command.write(lineFeedCommand);
			command.write(fontCCommand);
			command.write(boldOnCommand);
			command.write(response.getCardNo().getBytes());
			command.write(boldOffCommand);
			command.write(fontBCommand);
			command.write(lineFeedCommand);

			// card holder
			command.write(response.getCustomerName().getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// void sale
			command.write(fontCCommand);
			command.write(boldOnCommand);
			if (isPaymentVoided) {
				command.write("VOID SALE".getBytes());
			} else {
				command.write("SALE".getBytes());
			}
			command.write(boldOffCommand);
			command.write(lineFeedCommand);

			String batchNo = "BATCH: " + response.getBatchNo();
			String invoiceNo = "INVOICE NO: " + response.getInvoiceNo();

			command.write(fontBCommand);
			command.write(TextFormatter.formatRow("19", batchNo, "19", invoiceNo).getBytes());
			command.write(lineFeedCommand);

			// date and time
			String formattedDateYear = DateFormatter.formatDayMonthYear(response.getTransDate());
			String date = "DATE : " + formattedDateYear;
			String time = "TIME:  " + response.getTransTime();
			command.write(TextFormatter.formatRow("19", date, "19", time).getBytes());
			command.write(lineFeedCommand);

			// gmt
			command.write(alignRightCommand);
			command.write("(GMT".getBytes());
			command.write(response.getClientTransactionTimeZone().getBytes());
			command.write(")".getBytes());
			command.write(alignLeftCommand);
			command.write(lineFeedCommand);

			String refNo = "REF. NO: " + response.getRefNo();
			String approvalCode = "APPR.CODE:" + response.getApprovalCode();

			command.write(TextFormatter.formatRow("19", refNo, "17", approvalCode).getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			int amnt = Integer.parseInt(response.getAmount());
			String totalStr = "TOTAL";

			String amount;
			if (isPaymentVoided) {
				amount = "-Rp. " + AmountFormatter.formatCurrency(amnt);
			} else {
				amount = "Rp. " + AmountFormatter.formatCurrency(amnt);
			}

			command.write(fontCCommand);
			command.write(boldOnCommand);

			String format = totalStr;
            for (int i = 0; i < 21 - totalStr.length() - amount.length(); i++) {
                format += " ";
            }
            command.write((format + amount).getBytes());
            command.write(boldOffCommand);
            command.write(lineFeedCommand);
            command.write(fontBCommand);
            command.write(alignLeftCommand);
            command.write("TC: ".getBytes());
            // The same dash fallback as buildSaleReceipt applies when there is no cryptogram.
            command.write((response.getApplicationCryptogram() != null ? response.getApplicationCryptogram() : "-").getBytes());
            command.write(lineFeedCommand);

			if (response.getTransDesc() != null && !response.getTransDesc().equals("")) {
				command.write("DESC: ".getBytes());
				command.write(lineFeedCommand);
				command.write(TextFormatter.wrapText(response.getTransDesc(), 38).getBytes());
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(alignCenterCommand);

			//signed
			Bitmap bmpSigned = response.getSignature();
			// Scales the signature to 128 pixels wide, with height = round(384 / width * height) /
			// 3 using integer division. Since 128 is a third of 384, this keeps the aspect ratio
			// up to rounding. A 384x192 signature gives 192 / 3 = 64, so 128x64. A 300x100 one
			// gives round(128.0) = 128, then 128 / 3 = 42, so 128x42.
			bmpSigned = Bitmap.createScaledBitmap(bmpSigned, 128, (int) Math.round(((double) 384 / (double) bmpSigned.getWidth()) * bmpSigned.getHeight()) / 3, false);
			byte[] signImage = WisePadController.getImageCommand(bmpSigned, 150);
			command.write(signImage, 0, signImage.length);
			command.write(lineFeedCommand);

			command.write(alignLeftCommand);
			command.write(fontCCommand);
			command.write(boldOnCommand);
			// The signing line is left-aligned, bold, in font C. Alignment returns to centre
			// afterwards for the agreement text.
			command.write("SIGN ________________".getBytes());
			command.write(boldOffCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(alignCenterCommand);

			String authorizedMessage = "I AGREE TO PAY ABOVE TOTAL AMOUNT";
			String authorizedMessage2 = "ACCORDING TO CARD ISSUER AGREEMENT";

			command.write(normalSizeCommand);
			command.write(fontDCommand);
			command.write(authorizedMessage.getBytes());
			command.write(lineFeedCommand);
			command.write(authorizedMessage2.getBytes());

			command.write(lineFeedCommand);

			command.write(lineFeedCommand);
			command.write("--- CUSTOMER COPY ---".getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);

			if (response.getFooterReceiptMerchant() != null) {
				// footer
				String footerMerchant = TextFormatter.wrapText(response.getFooterReceiptMerchant(), 38);
				int indexStart = 0;
				int indexEnd = footerMerchant.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerMerchant.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerMerchant.indexOf("\n", indexEnd + 1);
				}

				command.write(footerMerchant.substring(indexStart, footerMerchant.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			if (response.getFooterReceiptBank() != null) {
				// footer
				String footerBank = TextFormatter.wrapText(response.getFooterReceiptBank(), 38);
				int indexStart = 0;
				int indexEnd = footerBank.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerBank.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerBank.indexOf("\n", indexEnd + 1);
				}

				command.write(footerBank.substring(indexStart, footerBank.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(peripheralOffCommand);

			return command.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Combines the masking, card-number grouping and chip data rows of buildMaskedSaleReceipt with
	 * the signature image and SIGN line of buildSignedSaleReceipt. It shares the null cases of
	 * both: a short TID or MID, a null signature, a missing or undecodable logo, or an unparsable
	 * amount.
	 */
	public static byte[] buildMaskedSignedSaleReceipt(Context context, String logoFileName, CLPaymentResponse response, boolean isPaymentVoided) {
		try {
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			command.write(resetCommand);
			command.write(peripheralOnCommand);
			command.write(alignCenterCommand);

			// printer logo
			InputStream is = context.getAssets().open(logoFileName);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			bmp = Bitmap.createScaledBitmap(bmp, 225, (int) Math.round(((double) 225 / (double) bmp.getWidth()) * bmp.getHeight()), false);
			byte[] image = WisePadController.getImageCommand(bmp, 150);
			command.write(image, 0, image.length);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// merchant name and address
			command.write(alignCenterCommand);
			command.write(spacingNormalCommand);
			command.write(doubleSizeCommand);
			command.write(fontBCommand);

			command.write(response.getMerchant().getName().getBytes());
			command.write(lineFeedCommand);

			if (response.getMerchant().getAddressSecond() != null) {
				command.write(response.getMerchant().getAddressSecond().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getAddressFirst() != null) {
				command.write(response.getMerchant().getAddressFirst().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getCity() != null) {
				command.write(response.getMerchant().getCity().getBytes());
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(alignLeftCommand);

			// Same masking rule as buildMaskedSaleReceipt: only the last four TID characters and
			// last five MID characters stay readable.
			String tidx = response.getTid();
			int maskedWith = tidx.length() - 4;
			StringBuffer maskedStr = new StringBuffer();
			for (int i = 0; i < maskedWith; i++) {
				maskedStr.append("*");
			}
			maskedStr.append(tidx.substring(maskedWith, tidx.length()));

			String midx = response.getMid();
			int maskedWith2 = midx.length() - 5;
			StringBuffer maskedStr2 = new StringBuffer();
			for (int i = 0; i < maskedWith2; i++) {
				maskedStr2.append("*");
			}
			maskedStr2.append(midx.substring(maskedWith2, midx.length()));

			String tid = maskedStr.toString();
			String mid = maskedStr2.toString();

			command.write(TextFormatter.formatRow("19", "TERMINAL ID: ", "19", tid).getBytes());
			command.write(lineFeedCommand);
			command.write(TextFormatter.formatRow("19", "MERCHANT ID: ", "19", mid).getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);

			//casr type
			if (response.getCardType() != null) {
				command.write("CARD TYPE : ".getBytes());
				command.write(response.getCardType().getBytes());
			}

			// card number
			command.write(lineFeedCommand);
			String cardFlag;
			if (response.getApplicationCryptogram() == null) {
				cardFlag = " (Swipe)";
			} else {
				cardFlag = " (Chip)";
			}

			command.write(boldOnCommand);
			// group the card number in blocks of four digits
			StringBuilder groupedCardNo = new StringBuilder(response.getCardNo());
			// Same right-to-left grouping in fours as the other masked builder, so a 16-digit
			// number prints as four blocks.
			int len = groupedCardNo.length() - 4;
			while (len > 0) {
				groupedCardNo.insert(len, " ");
				len -= 4;
			}
			command.write(groupedCardNo.toString().getBytes());
			command.write(cardFlag.toString().getBytes());
			command.write(boldOffCommand);

			command.write(fontBCommand);
			command.write(lineFeedCommand);

			// card holder
			command.write(response.getCustomerName().getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// void sale
			command.write(fontCCommand);
			command.write(boldOnCommand);

			if (isPaymentVoided) {
				command.write("VOID SALE".getBytes());
			} else {
				command.write("SALE".getBytes());
			}

			command.write(boldOffCommand);
			command.write(fontBCommand);

			// Again no feed separates the heading from this EXP row, so both print on one line.
			if (isPaymentVoided) {
				command.write(TextFormatter.formatRow("2", "", "20", "EXP  :    **/**").getBytes());
			} else {
				command.write(TextFormatter.formatRow("2", "", "29", "EXP  :    **/**").getBytes());
			}

			command.write(lineFeedCommand);

			// date and time
			String formattedDateShortYear = DateFormatter.formatDayMonthShortYear(response.getTransDate());

			String date = "DATE : " + formattedDateShortYear;
			String time = "TIME: " + response.getTransTime();
			command.write(TextFormatter.formatRow("19", date, "19", time).getBytes());
			command.write(lineFeedCommand);

			// gmt
			command.write(alignRightCommand);
			command.write("(GMT".getBytes());
			command.write(response.getClientTransactionTimeZone().getBytes());
			command.write(")".getBytes());
			command.write(alignLeftCommand);
			command.write(lineFeedCommand);

			String batchNo = "BATCH: " + response.getBatchNo();
			String invoiceNo = "TRACE:   " + response.getInvoiceNo();

			command.write(TextFormatter.formatRow("19", batchNo, "19", invoiceNo).getBytes());
			command.write(lineFeedCommand);

			String refNo = "RREF#: " + response.getRefNo();
			String approvalCode = "APPR.:   " + response.getApprovalCode();

			command.write(TextFormatter.formatRow("19", refNo, "19", approvalCode).getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);

			// apl id
			command.write(alignLeftCommand);
			// The chip rows print only with a cryptogram, and each of their getters must return
			// non-null text.
			if (response.getApplicationCryptogram() != null) {
				command.write("APPL ID  : ".getBytes());
				command.write(response.getAIDICC().getBytes());
				command.write(lineFeedCommand);

				command.write("APP NAME : ".getBytes());
				command.write(response.getApplicationLabel().getBytes());
				command.write(lineFeedCommand);

				command.write("APP CRYPT: ".getBytes());
				command.write(response.getApplicationCryptogram().getBytes());
				command.write(lineFeedCommand);

				command.write("TVR VALUE: ".getBytes());
				command.write(response.getTerminalVerificationResults().getBytes());
				command.write(lineFeedCommand);

				command.write(lineFeedCommand);
			}

			int amnt = Integer.parseInt(response.getAmount());
			String totalStr = "AMOUNT";

			String amount;
			if (isPaymentVoided) {
				amount = "-Rp. " + AmountFormatter.formatCurrency(amnt);
			} else {
				amount = "Rp. " + AmountFormatter.formatCurrency(amnt);
			}

			command.write(fontCCommand);
			command.write(boldOnCommand);
			String format = totalStr;
            for (int i = 0; i < 21 - totalStr.length() - amount.length(); i++) {
                format += " ";
            }
            command.write((format + amount).getBytes());
            command.write(boldOffCommand);
            command.write(lineFeedCommand);

            command.write(fontBCommand);
			command.write("TIP AMOUNT ".getBytes());
			command.write(lineFeedCommand);

			command.write(TextFormatter.formatRow("19", "", "19", "----------------").getBytes());
			command.write(lineFeedCommand);

			command.write(fontCCommand);
			command.write(boldOnCommand);
			// The Total Amount row is bold with an empty value column; bold is switched off after
			// the line feed.
			command.write(TextFormatter.formatRow("15", "Total Amount ", "16", "").getBytes());
			command.write(lineFeedCommand);
			command.write(boldOffCommand);

			command.write(fontBCommand);
			if (response.getTransDesc() != null && !response.getTransDesc().equals("")) {
				command.write("DESC: ".getBytes());
				command.write(lineFeedCommand);
				command.write(TextFormatter.wrapText(response.getTransDesc(), 38).getBytes());
				command.write(lineFeedCommand);
			}

			// Unlike buildSignedSaleReceipt, no blank line is written between the description and
			// the signature image.
			command.write(alignCenterCommand);

			//signed
			Bitmap bmpSigned = response.getSignature();
			// The signature is scaled with the same 128-pixel width and third-of-384 height
			// formula as the other signed builders.
			bmpSigned = Bitmap.createScaledBitmap(bmpSigned, 128, (int) Math.round(((double) 384 / (double) bmpSigned.getWidth()) * bmpSigned.getHeight()) / 3, false);
			byte[] signImage = WisePadController.getImageCommand(bmpSigned, 150);
			command.write(signImage, 0, signImage.length);
			command.write(lineFeedCommand);

			// signed
			command.write(alignLeftCommand);
			command.write(fontCCommand);
			command.write(boldOnCommand);
			command.write("SIGN ________________".getBytes());
			command.write(boldOffCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(alignCenterCommand);

			String authorizedMessage = "I Agree To Pay The Above Total Amount";
			String authorizedMessage2 = "According To The Card Issuer Agreement";

			command.write(normalSizeCommand);
			command.write(fontDCommand);
			command.write(authorizedMessage.getBytes());
			command.write(lineFeedCommand);
			command.write(authorizedMessage2.getBytes());

			command.write(lineFeedCommand);

			command.write(lineFeedCommand);
			command.write("--- CUSTOMER COPY ---".getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);

			if (response.getFooterReceiptMerchant() != null) {
				// footer
				String footerMerchant = TextFormatter.wrapText(response.getFooterReceiptMerchant(), 38);

				int indexStart = 0;
				int indexEnd = footerMerchant.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerMerchant.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerMerchant.indexOf("\n", indexEnd + 1);
				}

				command.write(footerMerchant.substring(indexStart, footerMerchant.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			if (response.getFooterReceiptBank() != null) {
				// footer
				String footerBank = TextFormatter.wrapText(response.getFooterReceiptBank(), 38);
				int indexStart = 0;
				int indexEnd = footerBank.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerBank.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerBank.indexOf("\n", indexEnd + 1);
				}

				command.write(footerBank.substring(indexStart, footerBank.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(peripheralOffCommand);

			return command.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Follows the buildDipSaleReceipt layout, then adds the signature image of the signed
	 * builders. The signing line is a long normal-size font D rule with an X, and the PIN and
	 * signature notices are left out.
	 */
	public static byte[] buildDipSignedReceipt(Context context, String logoFileName, CLPaymentResponse response, boolean isPaymentVoided) {
		try {
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			command.write(resetCommand);
			command.write(peripheralOnCommand);
			command.write(alignCenterCommand);

			// printer logo
			InputStream is = context.getAssets().open(logoFileName);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			// by wisepad
			Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			bmp = Bitmap.createScaledBitmap(bmp, 225, (int) Math.round(((double) 225 / (double) bmp.getWidth()) * bmp.getHeight()), false);
			byte[] image = WisePadController.getImageCommand(bmp, 150);
			command.write(image, 0, image.length);

			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// merchant name and address
			command.write(alignCenterCommand);
			command.write(spacingNormalCommand);
			command.write(doubleSizeCommand);
			command.write(fontBCommand);

			command.write(response.getMerchant().getName().getBytes());
			command.write(lineFeedCommand);
			if (response.getMerchant().getAddressSecond() != null) {
				command.write(response.getMerchant().getAddressSecond().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getAddressFirst() != null) {
				command.write(response.getMerchant().getAddressFirst().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getCity() != null) {
				command.write(response.getMerchant().getCity().getBytes());
				command.write(lineFeedCommand);
			}

			command.write(alignLeftCommand);
			String tid = "TID: " + response.getTid();
			String mid = "MID: " + response.getMid();

			command.write(TextFormatter.formatRow("18", tid, "13", mid).getBytes());
			command.write(lineFeedCommand);

			if (response.getCardType() != null) {
				if (response.getApplicationCryptogram() != null) {
					command.write(response.getCardType().getBytes());
					command.write(" (DIP)".getBytes());
				} else {
					command.write("CARD TYPE ".getBytes());
					command.write(response.getCardType().getBytes());
				}
			} else {
				command.write("CARD TYPE DEBIT".getBytes());
			}

			// card number
			command.write(lineFeedCommand);
			command.write(fontCCommand);
			command.write(boldOnCommand);
			command.write(response.getCardNo().getBytes());
			command.write(boldOffCommand);

			command.write(fontBCommand);
			command.write(lineFeedCommand);

			// card holder
			command.write(response.getCustomerName().getBytes());
			command.write(lineFeedCommand);

			// void sale
			command.write(fontCCommand);
			command.write(boldOnCommand);
			if (isPaymentVoided) {
				command.write("VOID".getBytes());
			} else {
				command.write("SALE".getBytes());
			}

			command.write(boldOffCommand);
			command.write(lineFeedCommand);
			command.write(fontBCommand);
			command.write("EXP DATE : **/**".getBytes());
			command.write(lineFeedCommand);

			String batchNo = "BATCH NO : " + response.getBatchNo();
			String invoiceNo = "TRACE NO : " + response.getInvoiceNo();

			command.write(TextFormatter.formatRow("19", batchNo, "19", invoiceNo).getBytes());
			command.write(lineFeedCommand);

			// date and time
			String formattedDateYear = DateFormatter.formatDayMonthYear(response.getTransDate());
			String date = "DATE : " + formattedDateYear;

			String time = "TIME:  " + response.getTransTime();
			command.write(TextFormatter.formatRow("19", date, "19", time).getBytes());
			command.write(lineFeedCommand);

			// gmt
			command.write(alignRightCommand);
			command.write("(GMT".getBytes());
			command.write(response.getClientTransactionTimeZone().getBytes());
			command.write(")".getBytes());
			command.write(alignLeftCommand);
			command.write(lineFeedCommand);

			String refNo = "REF.NO : " + response.getRefNo();
			String approvalCode = "APPR.CODE:" + response.getApprovalCode();

			command.write(TextFormatter.formatRow("19", refNo, "17", approvalCode).getBytes());
			command.write(lineFeedCommand);

			// As in buildDipSaleReceipt, a cryptogram together with a null card type throws here
			// and yields null.
			if (response.getApplicationCryptogram() != null) {
				command.write(lineFeedCommand);
				command.write(response.getCardType().getBytes());
				command.write(lineFeedCommand);
				command.write("TVR   : ".getBytes());
				command.write(response.getTerminalVerificationResults().getBytes());
				command.write(lineFeedCommand);
				command.write("TC    : ".getBytes());
				command.write(response.getApplicationCryptogram().getBytes());
				command.write(lineFeedCommand);
				command.write("AID   : ".getBytes());
				command.write(response.getAIDICC().getBytes());
			}

			command.write(lineFeedCommand);

			int amnt = Integer.parseInt(response.getAmount());
			String totalStr = "TOTAL";

			String amount;
			if (isPaymentVoided) {
				amount = "-Rp. " + AmountFormatter.formatGroupedInteger(amnt);
			} else {
				amount = "Rp. " + AmountFormatter.formatGroupedInteger(amnt);
			}

			command.write(fontCCommand);
			command.write(boldOnCommand);

			String format = totalStr;
            for (int i = 0; i < 21 - totalStr.length() - amount.length(); i++) {
                format += " ";
            }
            command.write((format + amount).getBytes());
            command.write(boldOffCommand);
            command.write(lineFeedCommand);

            command.write(fontBCommand);
            if (response.getTransDesc() != null && !response.getTransDesc().equals("")) {
                command.write("DESC: ".getBytes());
                command.write(lineFeedCommand);
                command.write(TextFormatter.wrapText(response.getTransDesc(), 38).getBytes());
                command.write(lineFeedCommand);
            }

			command.write(lineFeedCommand);
			command.write(alignCenterCommand);

			//signed
			Bitmap bmpSigned = response.getSignature();
			bmpSigned = Bitmap.createScaledBitmap(bmpSigned, 128, (int) Math.round(((double) 384 / (double) bmpSigned.getWidth()) * bmpSigned.getHeight()) / 3, false);
			byte[] signImage = WisePadController.getImageCommand(bmpSigned, 150);
			// No line feed follows the signature image here, unlike the other signed builders.
			// Alignment, size and font are switched before the SIGN X line.
			command.write(signImage, 0, signImage.length);

			command.write(alignLeftCommand);
			// Normal size and font D are set before the signing line, so the agreement, the copy
			// label and the footers below use them too.
			command.write(normalSizeCommand);
			command.write(fontDCommand);
			command.write("SIGN X _______________________________".getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(alignCenterCommand);

			String authorizedMessage = "I AGREE TO PAY ABOVE TOTAL AMOUNT";
			String authorizedMessage2 = "ACCORDING TO CARD ISSUER AGREEMENT";

			command.write(authorizedMessage.getBytes());
			command.write(lineFeedCommand);

			command.write(authorizedMessage2.getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write("-- CUSTOMER COPY --".getBytes());
			command.write(lineFeedCommand);

			command.write(lineFeedCommand);

			if (response.getFooterReceiptMerchant() != null) {
				// footer
				String footerMerchant = TextFormatter.wrapText(response.getFooterReceiptMerchant(), 38);
				int indexStart = 0;
				int indexEnd = footerMerchant.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerMerchant.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerMerchant.indexOf("\n", indexEnd + 1);
				}

				command.write(footerMerchant.substring(indexStart, footerMerchant.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			if (response.getFooterReceiptBank() != null) {
				// footer
				String footerBank = TextFormatter.wrapText(response.getFooterReceiptBank(), 38);
				int indexStart = 0;
				int indexEnd = footerBank.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerBank.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerBank.indexOf("\n", indexEnd + 1);
				}

				command.write(footerBank.substring(indexStart, footerBank.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(peripheralOffCommand);

			return command.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the cash payment receipt, with no logo and no card data. It prints the merchant
	 * header, a bold CASH RECEIPT heading, transaction ID, invoice number, a date built from
	 * getTransDate, the time and a positive total. The optional description, the name of the user
	 * who received the payment and the merchant footer follow. There is no void variant.
	 */
	public static byte[] buildCashReceipt(CLPaymentResponse response) {
		try {
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			command.write(resetCommand);
			command.write(peripheralOnCommand);
			command.write(alignCenterCommand);
			command.write(spacingNormalCommand);
			command.write(doubleSizeCommand);
			command.write(fontBCommand);

			command.write(response.getMerchant().getName().getBytes());
			command.write(lineFeedCommand);
			if (response.getMerchant().getAddressSecond() != null) {
				command.write(response.getMerchant().getAddressSecond().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getAddressFirst() != null) {
				command.write(response.getMerchant().getAddressFirst().getBytes());
				command.write(lineFeedCommand);
			}

			if (response.getMerchant().getCity() != null) {
				command.write(response.getMerchant().getCity().getBytes());
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(fontCCommand);
			command.write(alignLeftCommand);
			command.write(boldOnCommand);
			command.write("CASH RECEIPT".getBytes());
			command.write(boldOffCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(fontBCommand);
			// Labels and response values go into separate formatRow columns, one row per field.
			command.write(TextFormatter.formatRow("18", "TRANSACTION ID:", "19", response.getTransactionID()).getBytes());
			command.write(lineFeedCommand);

			command.write(TextFormatter.formatRow("19", "INVOICE NO:", "19", response.getInvoiceNo()).getBytes());
			command.write(lineFeedCommand);

			// Builds the date by position: the first two characters, then characters 3-4 parsed as
			// an int and passed to DateFormatter.monthAbbreviation, then characters 6-9, joined by
			// spaces. Characters 2 and 5 are skipped whatever they hold. A date shorter than 10
			// characters or a non-numeric middle part throws, and the receipt becomes null.
			String transDate = response.getTransDate();
			StringBuilder value = new StringBuilder();
			value.append(transDate.substring(0, 2))
					.append(" ")
					.append(DateFormatter.monthAbbreviation(Integer.parseInt(transDate.substring(3, 5))))
					.append(" ")
					.append(transDate.substring(6, 10));

			command.write(TextFormatter.formatRow("19", "DATE:", "19", value.toString()).getBytes());
			command.write(lineFeedCommand);

			command.write(TextFormatter.formatRow("18", "TIME:", "19", response.getTransTime()).getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			int amnt = Integer.parseInt(response.getAmount());
			String totalStr = "TOTAL";
			// The cash total always has a plain Rp. prefix, never a minus sign.
			String amount = "Rp. " + AmountFormatter.formatCurrency(amnt);

			command.write(fontCCommand);
			command.write(boldOnCommand);
			String format = totalStr;
            for (int i = 0; i < 21 - totalStr.length() - amount.length(); i++) {
                format += " ";
            }
            command.write((format + amount).getBytes());
            command.write(boldOffCommand);

            command.write(lineFeedCommand);
            command.write(lineFeedCommand);
            command.write(fontBCommand);
            command.write(alignLeftCommand);

            // An extra line feed follows the description here, separating it from the RECEIVED BY
            // line.
            if (response.getTransDesc() != null && !response.getTransDesc().equals("")) {
                command.write("DESC: ".getBytes());
                command.write(lineFeedCommand);
                command.write(TextFormatter.wrapText(response.getTransDesc(), 38).getBytes());
                command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			// received by
			command.write("RECEIVED BY :  ".getBytes());
			// getUserName must be non-null; a null makes getBytes throw and the receipt comes back
			// null.
			command.write(response.getUserName().getBytes());
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			// Normal size and font D apply to the footer. Only the merchant footer is printed
			// here, not the bank footer.
			command.write(alignCenterCommand);
			command.write(normalSizeCommand);
			command.write(fontDCommand);

			if (response.getFooterReceiptMerchant() != null) {
				// footer
				String footerMerchant = TextFormatter.wrapText(response.getFooterReceiptMerchant(), 38);
				int indexStart = 0;
				int indexEnd = footerMerchant.indexOf("\n");
				while (indexEnd != -1) {
					command.write(footerMerchant.substring(indexStart, indexEnd).getBytes());
					command.write(lineFeedCommand);
					indexStart = indexEnd + 1;
					indexEnd = footerMerchant.indexOf("\n", indexEnd + 1);
				}

				command.write(footerMerchant.substring(indexStart, footerMerchant.length()).getBytes());
				command.write(lineFeedCommand);
				command.write(lineFeedCommand);
			}

			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(peripheralOffCommand);

			return command.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a generic receipt from caller text. Each line of textPrint holds a left and a right
	 * part separated by the literal marker [t] and is printed as one padded row. An optional TOTAL
	 * line follows, using the amount string exactly as passed. No payment response, merchant
	 * header or footer is involved.
	 */
	public static byte[] buildTextReceipt(String textPrint, String amount) {
        try {
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(resetCommand);
            command.write(peripheralOnCommand);
            command.write(alignCenterCommand);
            command.write(spacingNormalCommand);
            command.write(doubleSizeCommand);
            command.write(fontBCommand);
            command.write(lineFeedCommand);

            command.write(fontCCommand);
            command.write(alignLeftCommand);
            command.write(boldOnCommand);
            command.write("RECEIPT".getBytes());
            command.write(boldOffCommand);
            command.write(lineFeedCommand);
            command.write(lineFeedCommand);

            command.write(fontBCommand);

            // textPrint is split at newline characters, and each line at the literal [t]. The
            // brackets are escaped so the regex does not read them as a character class. A null
            // textPrint throws and the method returns null.
            String[] splitStr = textPrint.split("\\n");
            for (int i = 0; i < splitStr.length; i++) {
                String[] splitStrChild = splitStr[i].split("\\[t\\]");
                // The padding is 38 - line length + 2, where the line length still includes the
                // 3-character [t] marker, so each row comes out 37 characters long.
                // Coffee[t]10.000 has 15 characters, so it gets 25 spaces: 6 + 25 + 6 = 37. A line
                // longer than 40 characters gets no padding.
                int integer = 38 - splitStr[i].length() + 2;
                String add = "";
                for (int j = 0; j < integer; j++) {
                    add += " ";
                }

                // Each line needs text after [t]. A line without the marker, or with nothing after
                // it (split drops trailing empty strings), leaves only index 0, so reading index 1
                // throws and the method returns null. An empty textPrint fails the same way. Text
                // after a second [t] is not printed.
                command.write((splitStrChild[0] + add + splitStrChild[1]).getBytes());
                command.write(lineFeedCommand);
            }

            // total
            if (amount != null) {
                command.write(lineFeedCommand);

                command.write(fontCCommand);
                command.write(boldOnCommand);
                String totalStr = "TOTAL";

                String format = totalStr;
                for (int i = 0; i < 21 - totalStr.length() - amount.length(); i++) {
                    format += " ";
                }

                command.write((format + amount).getBytes());
                command.write(boldOffCommand);
                command.write(lineFeedCommand);
                command.write(lineFeedCommand);
            }

			// Font B and left alignment are restored after the optional total, before the trailing
			// feeds.
			command.write(fontBCommand);
            command.write(alignLeftCommand);

			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);
			command.write(lineFeedCommand);

			command.write(peripheralOffCommand);

			return command.toByteArray();

		} catch (Exception e) {
			// As in the other builders, the failure is only logged, and null tells the caller that
			// no receipt was built.
			e.printStackTrace();
			return null;
		}
	}
}
