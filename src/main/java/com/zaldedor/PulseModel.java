package com.zaldedor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds user settings and measurements, filled from RMS stores at construction.
 */
public final class PulseModel {

	/** Year of birth */ 
	int birthYear;
	
	/** Male or female */
	int gender;
	
	/** Age in years */
	int age;
	
	/** Metric or imperial measure */
	int metric;
	
	/** Pulses counted in one pulse measurement */
	int beatsToCount;
	
	/** Weeks elapsed since last VO2 estimate was saved */
	int vo2IntervalWeeks = 21;

	/** Sedentary person's pulse */
	int restingPulse;
	
	/** Exercising person's pulse */
	int	workingPulse;
	
	/** Metabolic rate at rest */
	private int basalMetabolicRate;
	
	/** Stored work time */
	long workTime;
	
	/** Weight in units of kilograms or pounds */
	int weight;
	
	/** Height in units of centimeters or inches */
	int height;
	
	/** RecordStore management object */
	private RecordStorage storage = new RecordStorage();
	
	/** Settings management object */
	private SettingsLoader settings = new SettingsLoader(this);

	/** Training record history limited to 50 records */
	TrainingRecord[] trainingHistory;

	/** Loads stored settings and measurements */
	PulseModel() {
		
		// Field initializers run before this body, so SettingsLoader has already set birthYear.
		// With no stored settings birthYear is 0, the age equals the current year, and
		// estimateVo2Max then rejects it.
		this.age = Calendar.getInstance().get(Calendar.YEAR) - birthYear;
		this.workTime = RecordStorage.loadWorkTime();
		this.workingPulse = RecordStorage.loadWorkingPulse();
		this.restingPulse = RecordStorage.loadRestingPulse();
        
        // A stored nonzero estimate replaces the default of 21 weeks with the weeks since the
        // "vo2" store last changed.
        if (storage.loadVo2() != 0) {
        	this.vo2IntervalWeeks = storage.weeksSinceUpdate();
        }
        
        if (RecordStorage.loadTrainingHistory(50) != null) {
        	this.trainingHistory = RecordStorage.loadTrainingHistory(50);
        }
	}
	
	/**
	 * Formula based on a regression model.
	 * 
	 * @return Oxygen consumption estimate
	 */
	public final double estimateVo2Max() {
		
		double vo2 = 0;
		
		// Any zero input, or an age outside 1..119, yields 0.
		if (this.workTime != 0 && this.age > 0 && this.age < 120 
				&& this.weight != 0 && this.workingPulse != 0) {

			double bodyWeight;
			
			if (this.metric == 0) {
				// metric 0 means kilograms, converted to pounds: 70 kg becomes 154.35 lb.
				bodyWeight = this.weight * 2.205; 	// Metric measure
			}
			else {
				bodyWeight = this.weight;		// Imperial measure
			}		
			
			int isMale;
			
			// gender 0 counts as male here and in estimateBasalMetabolicRate.
			if (this.gender == 0) {
				isMale = 1;
			}
			else {
				isMale = 0;
			}
			
			// workTime is in milliseconds, divided down to minutes. Example: 154.35 lb, age 30,
			// male, 720000 ms (12 min) and pulse 150 give about 53.0.
			vo2 = 132.853 - (0.0769 * bodyWeight) - (0.3877 * this.age) 
				+ (6.315 * isMale) - (3.2649 * this.workTime / 60000.0) 
				- (0.1565 * this.workingPulse);
		}

		return vo2;
	}
	
	/**
	 * Harris-Benedict BMR (Basal metabolic rate) calculator 
	 * 
	 * @return BMR in calories per 24-hour day
	 */
	public final int estimateBasalMetabolicRate() {
		
		// With weight or height 0, the previously computed value (initially 0) is returned
		// unchanged.
		if (this.weight != 0 && this.height != 0) {	
			
			if (this.gender == 0) {
				
				if (this.metric == 0) {
					// The int cast truncates the fractional calories.
					this.basalMetabolicRate = (int) (66 + (13.7 * this.weight) + (5 * this.height) - (6.8 * this.age));
				}
				else {
					this.basalMetabolicRate = (int) (66 + (6.23 * this.weight) + (12.7 * this.height) - (6.8 * this.age));
				}
			}
			else {
				
				if (this.metric == 0) {
					this.basalMetabolicRate = (int) (655 + (9.6 * this.weight) + (1.8 * this.height) - (4.7 * this.age));
				}
				else {
					this.basalMetabolicRate = (int) (655 + (4.35 * this.weight) + (4.7 * this.height) - (4.7 * this.age));
				}
			}
		}
		
		return this.basalMetabolicRate;
	}
	
	/**
	 * Stores user settings in RMS.
	 */
	public final void saveSettings() {
		
		RecordStore recordStore = null;
		
		try {
			
			recordStore = RecordStore.openRecordStore("set", true);
		} 
		
		catch (RecordStoreException e1) {
			
			e1.printStackTrace();
		}

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);
		
		try {
			
			// Six ints in this order; SettingsLoader reads them back in the same order.
			dos.writeInt(this.birthYear);
			dos.writeInt(this.weight);
			dos.writeInt(this.height);
			dos.writeInt(this.beatsToCount);
			dos.writeInt(this.gender);
			dos.writeInt(this.metric);
			dos.close();
			
			byte[] data = bas.toByteArray();
			
			// Settings always live in record 1.
			if (recordStore.getNumRecords() == 0) {
				
				recordStore.addRecord(data, 0, data.length);
			}
			else {
				
				recordStore.setRecord(1, data, 0, data.length);
			}
			
			recordStore.closeRecordStore();
		}
		
		catch (RecordStoreException e) {
			
		}
		
		catch (IOException e) {
			
		}
		
		// Recompute age from the saved birth year
		this.age = Calendar.getInstance().get(Calendar.YEAR) - birthYear;
	}
	
	/** 
	 * Persists most recent VO2 max estimate and time of update to RMS.
	 */		
	public final void saveVo2() {
		
		double vo2Max = this.estimateVo2Max();
		
		try {
			RecordStore recordStore = RecordStore.openRecordStore("vo2", true);

			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			dataOutput.writeDouble(vo2Max); 	
			dataOutput.close();
			
		    byte[] record = byteOutput.toByteArray();
			
			if (recordStore.getNumRecords() == 0) {  // Add a new VO2 max estimate
				recordStore.addRecord(record, 0, record.length);
			}
			else {  // Update VO2 max estimate
				recordStore.setRecord(1, record, 0, record.length);
			}
			
			recordStore.closeRecordStore();
			
		}
		catch (RecordStoreException e) {
			
		}
		catch (IOException e) {
			
		}	
		
		// Reloading refreshes lastUpdated from the store just written, so vo2IntervalWeeks drops
		// to 0.
		storage.loadVo2();
		this.vo2IntervalWeeks = storage.weeksSinceUpdate(); 
	
	}
	
	/**
	 * Retrieves VO2max from RMS
	 * 
	 * @return stored VO2max value
	 */
	public final double getStoredVo2() {
		return storage.loadVo2();
	}
	
	/**
	 * Keeps and stores the walk test's time.
	 * 
	 * @param t: walk time in milliseconds
	 */
	public final void saveWorkTime(long t) {
		this.workTime = t;
		RecordStorage.saveWorkTime(t);
	}
	
	/**
	 * Keeps and stores the pulse measured after the walk test.
	 * 
	 * @param p: working pulse
	 */
	public final void saveWorkPulse(int p) {
		this.workingPulse = p;
		RecordStorage.saveWorkingPulse(p);
	}
	
	/**
	 * Keeps and stores the resting pulse.
	 * 
	 * @param p: resting pulse
	 */
	public final void saveRestPulse(int p) {
		this.restingPulse = p;
		RecordStorage.saveRestingPulse(p);
	}
	
	
	/**
	 * Saves the results of the most recent training run.
	 * 
	 * @param p: average pulse from entire exercise period
	 * @param t: elapsed training time
	 * @param calories: calories burned in the run
	 */
	public final void saveTrainingRecord(int p, long t, int calories) {
		
		int identifier;
		int records;
		
		try {
			RecordStore recordStore = RecordStore.openRecordStore("train", true);
			identifier = recordStore.getNextRecordID();
			records = recordStore.getNumRecords();
			
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			// The layout int, long, int, long (24 bytes) must match
			// RecordStorage.loadTrainingHistory.
			dataOutput.writeInt(p);
			dataOutput.writeLong(t);
			dataOutput.writeInt(calories);
			dataOutput.writeLong(System.currentTimeMillis());
			
			dataOutput.close();
			
		    byte[] record = byteOutput.toByteArray();
		    
		    // Deleting the ID 50 below the next free one keeps at most 50 contiguous IDs: with
		    // 11..60 stored, 11 is removed and 61 is added.
		    if (records >= 50) {
		    	recordStore.deleteRecord(identifier - 50);
		    }
			
			recordStore.addRecord(record, 0, record.length);
			byteOutput.close();
		
			recordStore.closeRecordStore();
			
		}
		catch (RecordStoreException e) {
			
		}
		catch (IOException e) {
			
		}
		
		// Reloads the in-memory history so that it includes the new record.
		this.trainingHistory = RecordStorage.loadTrainingHistory(50);
		
	}
}
