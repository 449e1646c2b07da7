/*
 * Holds the user's body data, heart-rate and walk results, and derived fitness figures, and
 * persists them in the "set", "vo2" and "train" record stores. The constructor pulls walk time,
 * heart rates, fitness level and recent training records through Storage. calculateVo2Max and
 * calculateBmr work only from the current fields. Each save method writes one record store and
 * then refreshes the matching in-memory state: age, fitness level or the training record list.
 */
package com.zaldedor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class UserProfile {
	 int age;
	    
	    int restingHeartRate;
	    int weight;
	    int height;
	    //in miliseconds
	    long walkTime;
	    //0 for metric (kilo, cm) 1 for us (lb, inches)
	    int units;
	    //0 for male, 1 for female
	    int gender;
	    int beatsToCount;
	    /**
	     * Kept until the constructor or saveVo2 loads a stored fitness level.
	     */
	    int fitnessLevel = 21;

	    /**
	     * Cached by calculateBmr and returned unchanged when weight or height is zero.
	     */
	    private int bmr;//basal metabolic rate
	    int birthYear;
	    
	    int heartRate;
	    private Storage vo2Store;
	    private SettingsLoader sessionTracker;
	    /**
	     * Null until Storage returns records; reloaded with a limit of 50 after each saved
	     * session.
	     */
	    TrainingRecord[] trainingRecords;
    
	UserProfile() {
		vo2Store = new Storage();
		 sessionTracker = new SettingsLoader(this);
		Calendar calendar = Calendar.getInstance();
		age = calendar.get(1) - birthYear;
		walkTime = Storage.loadWalkTime();
		heartRate = Storage.loadHeartRate();
		restingHeartRate = Storage.loadRestingHeartRate();
		// Fitness level is read only when a non-zero VO2 value is stored.
		if (vo2Store.loadVo2() != 0.0) {
            fitnessLevel = vo2Store.loadFitnessLevel();
        }
		// When Storage returns null, trainingRecords keeps its null default.
		if (Storage.loadTrainingRecords(50) != null) {
            trainingRecords =  Storage.loadTrainingRecords(50);
        }
	}
    
    // Calculates vo2 from the HR/Walk stored data
    public final double calculateVo2Max()
    {
        double vo2Max = 0;
        double metrics;
        // Returns 0 unless walk time, weight and heart rate are set and age is 1 to 119.
        if (walkTime !=0 && age > 0 && age < 120 && weight != 0 && heartRate != 0) {
            // For metric units, weight in kg is multiplied by 2.205 to give pounds; for US units
            // it is used as is.
            metrics = units == 0 ? 2.205 : 1;
            // Walk time in milliseconds is divided by 60000 to give minutes, and the 6.315 term is
            // added only for males. Example: a 70 kg, 30-year-old male with a 15-minute walk and a
            // heart rate of 120 gives 132.853-11.870-11.631+6.315-48.974-18.78 ≈ 47.9.
            vo2Max=132.853-(0.0769*weight*metrics)-(0.3877*age)+(6.315*(gender==0?1.0:0.0))-(3.2649*walkTime/60000.0)-(0.1565*heartRate);
        }
        return vo2Max;
    }
    
    //calculates the bmr
    public final int calculateBmr() {
        if (weight != 0 && height != 0) {
            if (gender == 0) {
                if (units == 0) {
                    // The metric formula takes kg and cm, and the int cast truncates. Example: a
                    // 70 kg, 175 cm, 30-year-old male gives 66+959+875-204 = 1696.
                    bmr = (int)(66.0 + 13.7 * weight + 5 * height - 6.8 * age);
                    return bmr;
                }
                bmr = (int)(66.0 + 6.23 * weight + 12.7 * height - 6.8 * age);
                return bmr;
            }
            if (units == 0) {
                bmr = (int)(655.0 + 9.6 * weight + 1.8 * height - 4.7 * age);
                return bmr;
            }
            bmr = (int)(655.0 + 4.35 * weight + 4.7 * height - 4.7 * age);
        }
        return bmr;
    }

    public final void saveSettings() {
        RecordStore rms = null;
        int recordId = 0;
        byte[] rawData = null;
        ByteArrayOutputStream byteStream = null;
        DataOutputStream outputStream = null;
        try {
            rms = RecordStore.openRecordStore("set", true);
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        byteStream = new ByteArrayOutputStream();
        outputStream = new DataOutputStream(byteStream);
        try {
            // Record layout is six ints in this order, so any reader must use the same order.
            outputStream.writeInt(birthYear);
            outputStream.writeInt(weight);
            outputStream.writeInt(height);
            outputStream.writeInt(beatsToCount);
            outputStream.writeInt(gender);
            outputStream.writeInt(units);
            outputStream.close();
            rawData = byteStream.toByteArray();
            recordId = rms.getNumRecords();
            // The first save adds the record, which gets id 1 in a new store; later saves
            // overwrite record 1.
            if (recordId == 0) {
                rms.addRecord(rawData, 0, rawData.length);
            } else {
                rms.setRecord(1, rawData, 0, rawData.length);
            }
            rms.closeRecordStore();
        }
        catch (RecordStoreException ex2) {
        }
        catch (IOException ex3) {
        }
        // Age is recomputed from the new birth year even when writing failed.
        age = Calendar.getInstance().get(1) - birthYear;
    }
    
    public final void saveVo2()
    {
        // Whatever calculateVo2Max returns is stored, including 0 when inputs are missing.
        double vo2max2 = calculateVo2Max();
        try {
            RecordStore rms = RecordStore.openRecordStore("vo2", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(byteStream);
            
            outputStream.writeDouble(vo2max2);
            
            outputStream.close();
            byte[] rawData = byteStream.toByteArray();
            int recordId = rms.getNumRecords();
            if (recordId == 0) {
                rms.addRecord(rawData, 0, rawData.length);
            } else {
                rms.setRecord(1, rawData, 0, rawData.length);
            }
            rms.closeRecordStore();
        }
        catch (RecordStoreException ex2) {
        }
        catch (IOException ex3) {}
        vo2Store.loadVo2();
        // The fitness level is refreshed from the store right after the new VO2 value is written.
        fitnessLevel= vo2Store.loadFitnessLevel();
    }
    public final double getVo2()
    {
        return vo2Store.loadVo2();
    }
    
    //save training session stats
    public final void saveSession(int heartRate, long time, int calories) {
        // Cap on stored sessions; it also sets how many records are loaded back.
        int n = 50;
        try {
            RecordStore rms = RecordStore.openRecordStore("train", true);
            int recordId = rms.getNextRecordID();
            int records = rms.getNumRecords();
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(byteStream);
            // Record layout is heart rate int, duration long, calories int, then save timestamp
            // long.
            outputStream.writeInt(heartRate);
            outputStream.writeLong(time);
            outputStream.writeInt(calories);
            outputStream.writeLong(System.currentTimeMillis());
            outputStream.close();
            byte[] rawData = byteStream.toByteArray();
            // Keeps a rolling window: with 50 records and ids 1 to 50, the next id is 51, so
            // record 1 is deleted before 51 is added. This assumes ids have no gaps.
            if (records >= n) {
                rms.deleteRecord(recordId - n);
            }
            rms.addRecord(rawData, 0, rawData.length);
            
            byteStream.close();
            rms.closeRecordStore();
        }
        catch (RecordStoreException ex2) {
        }
        catch (IOException ex3) {}
        // Runs even when saving failed, so the list always mirrors the store.
        trainingRecords = Storage.loadTrainingRecords(n);
    }
}
