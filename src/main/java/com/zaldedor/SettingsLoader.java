package com.zaldedor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Handles access to program settings stored in RMS.
 */
public class SettingsLoader {

	public SettingsLoader() {
		
	}
	
	/**
	 * Fetches settings data stored in storage.
	 */
	SettingsLoader(PulseModel pulseModel) {
		
		RecordStore recordStore = null;
		byte[] data;
		
		try {
			
			recordStore = RecordStore.openRecordStore("set", true);
		}
		catch (RecordStoreException e1) {
			
			e1.printStackTrace();
		}

		
		try {
			
			data = new byte[0]; // Empty until read from the store			
			if (recordStore != null) {					
				// When record 1 does not exist, getRecord throws and all the settings fields stay
				// 0.
				data = recordStore.getRecord(1);
			}
			ByteArrayInputStream byteInput = new ByteArrayInputStream(data); // Open it for stream access
			DataInputStream dataInput = new DataInputStream(byteInput); // Read them in
			// Reads the six ints in the order saveSettings writes them. If the record is short,
			// the fields after the failing read keep their earlier values.
			pulseModel.birthYear = dataInput.readInt();
			pulseModel.weight = dataInput.readInt();
			pulseModel.height = dataInput.readInt();
			pulseModel.beatsToCount = dataInput.readInt();
			pulseModel.gender = dataInput.readInt();
			pulseModel.metric = dataInput.readInt();
			dataInput.close();		
			
		}
		
		catch (RecordStoreException e) {
			
		}
		
		catch (IOException e) {
			
		}
		
		finally {
			RecordStorage.closeStore(recordStore);
		}
		
		// Default configuration
		if (pulseModel.beatsToCount == 0) {
			// A count of 0 means none was stored, so 10 becomes the default.
			pulseModel.beatsToCount = 10;
		}

	}
	

}
