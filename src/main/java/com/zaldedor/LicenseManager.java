/*
 * Keeps a trial-and-activation check in two record stores: "puid" holds generated activation codes
 * and "keys" holds the registration key the user entered. generateActivationCode has to run first
 * on each start, because it sets the tries count that getTries returns. readActivationCode always
 * reads record 1, so the first code stored stays the one shown. isActivated derives a number from
 * that code and compares it with the stored key.
 */
package com.zaldedor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class LicenseManager{

	private int tries;
	
	public final int getTries(){
		return tries;
	}
	
	public final boolean isActivated() {
		String encryptedCode = readActivationCode();
		String registrationKey = readRegistrationKey();
		if (encryptedCode == null || registrationKey == null) {
			return false;
		}
		int mathCode = 0;
		for (int i = 0; i < encryptedCode.length(); i++) {
			// Each character code is added and the sum is shifted left by two. Overflow wraps
			// silently, so the key can be negative. Example: code "1" gives (0+49)<<2 = 196, so
			// the key must be "196".
			mathCode = (mathCode + encryptedCode.charAt(i)) << 2;
		}
		if (registrationKey.equals(String.valueOf(mathCode))) {//the key must match the value calculated from the activation code
			return true;
		}
		return false;
	}

	public static String readActivationCode() {
		String value = null;
		try {
			RecordStore rs = RecordStore.openRecordStore("puid", true);
			if (rs.getNumRecords() > 0) {
				byte[] b = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bais);
				value = dis.readUTF();
				dis.close();
			}
			return value;
		} catch (RecordStoreException re) {
			return null;
		} catch (IOException ioe) {
			return null;
		}
	}

	private static String readRegistrationKey() {
	String value = null;
	try {
		// Unlike the "puid" read, this does not create the store, so a missing store throws,
		// returns null and counts as not activated.
		RecordStore rs = RecordStore.openRecordStore("keys", false);	
		if (rs.getNumRecords() > 0) {
			byte[] b = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);
			value = dis.readUTF();
			dis.close();
		}
		return value;
	} catch (RecordStoreException re) {
		return null;
	} catch (IOException ioe) {
		return null;
	}
	}
	
	public final void generateActivationCode() {
		try {
			RecordStore rs = RecordStore.openRecordStore("puid", true);	
			int n = rs.getNextRecordID();
			tries = 11 - n;//each start adds a record until the tries are used up
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			Random r = new Random();
			// Clearing the sign bit and setting bit 62 keeps the number between 2^62 and 2^63, so
			// its base-32 form always has 13 digits.
			long number = 0x4000000000000000L | (0x7fffffffffffffffL & r.nextLong());
			dos.writeUTF(Long.toString(number, 32));
			dos.close();
			byte[] b = baos.toByteArray();
			if (n < 11) {
				rs.addRecord(b, 0, b.length);
			}
		} catch (RecordStoreException re) {
		} catch (IOException ioe) {
		}
	}
}
