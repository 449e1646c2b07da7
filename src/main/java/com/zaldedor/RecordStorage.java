package com.zaldedor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saves and restores parameters, manages RMS data storage.
 */
public final class RecordStorage {
	
	/**
	 * Epoch milliseconds of the "vo2" store's last change. It stays 0 until loadVo2 runs, so
	 * weeksSinceUpdate would count from the epoch.
	 */
	private long lastUpdated;
	
	/**
	 * Queries for time elapsed since last VO2 estimate.
	 * 
	 * @return whole number of weeks since the last update
	 */
	public final int weeksSinceUpdate() {
		
		// Truncates to whole weeks: 1,209,600,000 ms elapsed is 14 days and gives 2, while 13 days
		// gives 1.
		return (int) ((System.currentTimeMillis() - this.lastUpdated) / 1000d / 60 / 60 / 24 / 7);
		
	}

	/**
	 * Save the work time
	 * 
	 * @param workTime: work time to store
	 */
	public static void saveWorkTime(long workTime) {
		try {
			// Each single-value store keeps its value in record 1, the first ID RMS hands out.
			RecordStore recordStore = RecordStore.openRecordStore("wtime", true);

			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			// The record is the 8-byte big-endian long that loadWorkTime reads back with readLong.
			dataOutput.writeLong(workTime); 	
			dataOutput.close();
			
		    byte[] record = byteOutput.toByteArray();
			
			// A next ID above 1 means a record was already added, so record 1 is overwritten
			// instead of a second record being appended.
			if (recordStore.getNextRecordID() > 1) {  // Overwrite the stored value
				recordStore.setRecord(1, record, 0, record.length);
			}
			else {  // First stored value
				recordStore.addRecord(record, 0, record.length);
			}
			
			recordStore.closeRecordStore();
			
		}
		catch (RecordStoreException e) {
			
		}
		catch (IOException e) {
			
		}		
	}
	
	/**
	 * Save user's working pulse
	 * 
	 * @param workingPulse: working pulse to store
	 */
	public static void saveWorkingPulse(int workingPulse) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("wpulse", true);

			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			// The 4-byte int that loadWorkingPulse reads back with readInt.
			dataOutput.writeInt(workingPulse); 	
			dataOutput.close();
			
		    byte[] record = byteOutput.toByteArray();
			
			if (recordStore.getNextRecordID() > 1) {  // Overwrite the stored value
				recordStore.setRecord(1, record, 0, record.length);
			}
			else {  // First stored value
				recordStore.addRecord(record, 0, record.length);
			}
			
			recordStore.closeRecordStore();
			
		}
		catch (RecordStoreException e) {
			
		}
		catch (IOException e) {
			
		}		
	}

	/**
	 * Save user's resting pulse
	 * 
	 * @param restingPulse: resting pulse to store
	 */
	public static void saveRestingPulse(int restingPulse) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("rpulse", true);

			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			// The 4-byte int that loadRestingPulse reads back with readInt.
			dataOutput.writeInt(restingPulse); 	
			dataOutput.close();
			
		    byte[] record = byteOutput.toByteArray();
			
			if (recordStore.getNextRecordID() > 1) {  // Overwrite the stored value
				recordStore.setRecord(1, record, 0, record.length);
			}
			else {  // First stored value
				recordStore.addRecord(record, 0, record.length);
			}
			
			recordStore.closeRecordStore();
			
		}
		catch (RecordStoreException e) {
			
		}
		catch (IOException e) {
			
		}		
	}
	
	/**
	 * Reads the most recent training records (at most 50) from data storage
	 * 
	 * @param maxRecords: not used, the limit is always 50
	 * 
	 * @return array of training records
	 */
	static TrainingRecord[] loadTrainingHistory(int maxRecords) {
		
		TrainingRecord[] history = null; 
		RecordStore recordStore = null;
		
		try {
			
			// Records are read newest first by walking IDs down from the next free ID. This relies
			// on saveTrainingRecord keeping the last 50 IDs contiguous.
			recordStore = RecordStore.openRecordStore("train", true);
			int records = recordStore.getNumRecords();
			int identifier = recordStore.getNextRecordID();
			
			if (records > 0) {

				int trainingRecords;
				
				// Array length is the smaller of the record count and 50. An empty store leaves
				// history null.
				if (records < 50) {
					
					trainingRecords = records;
					history = new TrainingRecord[trainingRecords];
					
				}
				else {
					
					trainingRecords = 50;
					history = new TrainingRecord[50];	// Recent history limit
				}	
				
				if (recordStore != null) {
					
					for (int count = 0; count < trainingRecords; count++) {
						
						// history[0] is the newest record.
						byte[] record = recordStore.getRecord(identifier - 1 - count);
						
						ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
						DataInputStream dataInput = new DataInputStream(byteInput);
						
						history[count] = new TrainingRecord();
						// The read order must match PulseModel.saveTrainingRecord: int, long, int,
						// long.
						history[count].pulse = dataInput.readInt();
						history[count].duration = dataInput.readLong();
						history[count].calories = dataInput.readInt();
						history[count].date = dataInput.readLong();
						
						dataInput.close();
						
					}
					
				}
			}
		}
		catch (RecordStoreException e) {
			
		}
		catch (IOException e) {
			
		}
		finally {
			closeStore(recordStore);
		}
		
			
		// If a read throws partway, the array created above is returned with its unfilled slots
		// still null.
		return history;
	}
	
	/**
	 * Recalls the working pulse
	 * 
	 * @return working pulse
	 */
	public static int loadWorkingPulse() {
		
		// 0 is returned when nothing is stored or the read fails. PulseModel.estimateVo2Max treats
		// 0 as unset.
		int recalledPulse = 0;
		
		try {
			RecordStore recordStore = RecordStore.openRecordStore("wpulse", true);
			
			if (recordStore.getNumRecords() > 0) {
				
				if (recordStore != null) {
					
					byte[] record = recordStore.getRecord(1);
					ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
					DataInputStream dataInput = new DataInputStream(byteInput);
					recalledPulse = dataInput.readInt();
					dataInput.close();
				}
			}
			recordStore.closeRecordStore();
		}
		catch (RecordStoreException e) {
			
		}
		catch (IOException e) {
			
		}
		
		return recalledPulse;
	}

	
	/**
	 * Recalls the resting pulse
	 *  
	 * @return resting pulse
	 */
	public static int loadRestingPulse() {
		
		int recalledPulse = 0;
		
		try {
			RecordStore recordStore = RecordStore.openRecordStore("rpulse", true);
			
			if (recordStore.getNumRecords() > 0) {
				
				if (recordStore != null) {
					
					byte[] record = recordStore.getRecord(1);
					ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
					DataInputStream dataInput = new DataInputStream(byteInput);
					recalledPulse = dataInput.readInt();
					dataInput.close();
				}
			}
			recordStore.closeRecordStore();
		}
		catch (RecordStoreException e) {
			
		}
		catch (IOException e) {
			
		}
		
		return recalledPulse;
	}
	
	
	/**
	 * Recalls the stored work time. 
	 * 
	 * @return stored work time
	 */
	public static long loadWorkTime() {
		
		long recalledWorkTime = 0;
		
		try {
			RecordStore recordStore = RecordStore.openRecordStore("wtime", true);
			
			if (recordStore.getNumRecords() > 0) {
				
				if (recordStore != null) {
					
					byte[] record = recordStore.getRecord(1);
					ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
					DataInputStream dataInput = new DataInputStream(byteInput);
					recalledWorkTime = dataInput.readLong();
					dataInput.close();
				}
			}
			recordStore.closeRecordStore();
		}
		catch (RecordStoreException e) {
			
		}
		catch (IOException e) {
			
		}
		
		return recalledWorkTime;
	}	
	
	/**
	 * Recalls the most recent VO2max estimate from the data store. Also queries the
	 * RecordStore's timestamp of when the estimate was last made.
	 * 
	 * @return VO2max estimate
	 */
	public final double loadVo2() {
		
		double vo2Max = 0;
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore("vo2", true);
			byte[] record;
			record = new byte[0]; // Empty until read from the store
		
			if (recordStore != null) {
				// The timestamp is taken before the read, so it updates even when record 1 is
				// missing and getRecord throws.
				this.lastUpdated = recordStore.getLastModified();
				record = recordStore.getRecord(1);
			}
			ByteArrayInputStream byteInput = new ByteArrayInputStream(record); // Open
			DataInputStream dataInput = new DataInputStream(byteInput); // Read them in
			// Reads the 8-byte double written by PulseModel.saveVo2. The result stays 0 when
			// nothing is stored.
			vo2Max = dataInput.readDouble();
			dataInput.close();
	       		
		}
		catch (RecordStoreException e) {
			
		}
		catch (IOException e) {
			
		}
		finally {
			closeStore(recordStore);
		}
		
		return vo2Max;
	}
	
	/**
	 * Closes a store that a read opened, whether the read succeeded or not.
	 * 
	 * @param recordStore: the store, or null when it did not open
	 */
	static void closeStore(RecordStore recordStore) {
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		}
		catch (RecordStoreException e) {
			
		}
	}

}
