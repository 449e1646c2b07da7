package com.zaldedor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class MidletStart extends MIDlet implements CommandListener, ItemStateListener{
	Display display;
	private MonitorCanvas workoutCanvas;
	private javax.microedition.lcdui.Command backCommand;
	private javax.microedition.lcdui.Command okCommand;
	private javax.microedition.lcdui.Command saveCommand;
	private javax.microedition.lcdui.Command measureCommand;
	javax.microedition.lcdui.Command cancelCommand;
	private javax.microedition.lcdui.Command sendCommand;
	private javax.microedition.lcdui.Command registerCommand;
	private javax.microedition.lcdui.Command continueCommand;
	javax.microedition.lcdui.Command resetCommand;
	private javax.microedition.lcdui.Alert heartRateAlert;
	private javax.microedition.lcdui.Alert fitnessErrorAlert;
	private javax.microedition.lcdui.Alert timedAlert;
	private javax.microedition.lcdui.Alert walkResultAlert;
	javax.microedition.lcdui.Alert resetAlert;
	private javax.microedition.lcdui.Form settingsForm;
	private javax.microedition.lcdui.Form registerForm;
	javax.microedition.lcdui.Form helpForm;
	javax.microedition.lcdui.Form caloriesForm;
	private javax.microedition.lcdui.TextField textField;
	private javax.microedition.lcdui.ChoiceGroup choiceGroup;
	private String activationCode;
	private LicenseManager license;
	private PulseModel userProfile;
	private int pulse;
	private long elapsedTime;
	
	private LoadingCanvas loadingCanvas = new LoadingCanvas();
	
	public MidletStart(){
		display = Display.getDisplay(this);
		display.setCurrent(loadingCanvas);
		userProfile = new PulseModel();
		//Setup the commands
		Command exitCommand = new Command("Exit", Command.EXIT, 1);
		continueCommand = new Command("Continue", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		okCommand = new Command("OK", Command.OK, 1);
		saveCommand = new Command("Save", Command.OK, 1);
		measureCommand = new Command("Measure", Command.OK, 1);
		cancelCommand = new Command("Cancel", Command.BACK, 1);
		sendCommand = new Command("Send", Command.OK, 1);
		resetCommand = new Command("Reset", Command.OK, 1);
		registerCommand = new Command("Register", Command.OK, 1);		
		//call the method to setup the settings form
		createSettingsForm();
		//setup helpForm
		if (helpForm == null) {
			helpForm = new Form("Help");//instantiate helpForm
			StringItem helpItem = new StringItem("Help", 
			        "Quick Guide\n" +
			        "1. Set your personal info in the Settings Menu.\n" +
			        "2. Measure and Save Rest Pulse from the Measure Pulse Menu.\n" +
			        "3. Test your fitness level.\n" +
			        "When you do all above you can check:\n" +
			        "* Heart Rate Reserve.\n" +
			        "* Calculated Maximum Heart Rate\n" +
			        "* Personal Training Zones.\n" +
			        "* Fitness trainer is ready to generate a training program for you.\n" +
			        "* You can see your Body Mass Index and get suggestion for your ideal weight.\n" +
			        "* See you calorie expenditure while you are at complete rest.\n" +
			        "* Train and see how much calories have you burned.\n" +
			        "* And much much more...\nFor detailed instructions please visit\nhttp://pulseapp.example");//add in it some text
			helpForm.append(helpItem);//add the item to the form
			textField = new TextField("\nIf you like the software you can recommend us by sending sms ","I found an amazing software, see it yourself http://pulseapp.example",160,TextField.ANY);
			helpForm.append(textField);
			textField = new TextField("Friends phone","",20,TextField.PHONENUMBER);
			helpForm.append(textField);			
			helpForm.addCommand(backCommand);
			helpForm.addCommand(sendCommand);
		}
		helpForm.setCommandListener(this);		
		//caloriesForm asks for the calories burned per hour of exercise
		if (caloriesForm == null) {
			caloriesForm = new Form("Calories per hour");
			textField = new TextField("Calories/h", "", 4, TextField.DECIMAL);
			caloriesForm.append(textField);
			caloriesForm.append("Average calories per hour of exercise");
			caloriesForm.append("Leave blank if unknown, u-Mon will calculate from pulse and vo2MAX");
			caloriesForm.addCommand(continueCommand);
		}
		caloriesForm.setCommandListener(this);
		workoutCanvas  = new MonitorCanvas(this, userProfile);
	}

	public void startApp(){ 
		license = new LicenseManager();//creating license object
		license.generateActivationCode();//stores a generated code in rms while tries remain
		activationCode = LicenseManager.readActivationCode();//the code is taken from rms
		//setup registerForm to show the activation code and request registration key
		if (registerForm == null) {
			registerForm = new Form("Register");
			registerForm.append(new StringBuffer("Activation Code\n").append(activationCode).toString());
			textField = new TextField(null, null, 16, TextField.NUMERIC);
			registerForm.append(textField);			
			registerForm.append(new StringBuffer(String.valueOf(license.getTries())).append(" tries left\n").toString());
			registerForm.append("Purchase u-Mon at\nhttp://pulseapp.example\nand grab the benefits today");
			registerForm.addCommand(registerCommand);
		}
		registerForm.setCommandListener(this);
		if(license.isActivated()){//if activated
			workoutCanvas.contentDirty = true;
			workoutCanvas.stripDirty = true;
			workoutCanvas.clearLabel = true;
			workoutCanvas.setFullScreenMode (true);
			workoutCanvas.transitioning = true;
			workoutCanvas.screen = 1;
			workoutCanvas.restartTransition();
			display.setCurrent(workoutCanvas);
			loadingCanvas = null;
		}else{
			display.setCurrent(registerForm);
		}
	}

	//The system calls this method to pause your MIDlet. 
	public void pauseApp(){ 
	}
	
	//The system calls this method to destroy your MIDlet.  
	public void destroyApp(boolean unconditional){
		
	}

	//setup heartRateAlert 
	final Alert getHeartRateAlert(String type, String values, int pulse) {
		this.pulse=pulse;
		if (heartRateAlert == null) {
			heartRateAlert = new Alert(type);
			heartRateAlert.setType(AlertType.CONFIRMATION);
			heartRateAlert.setTimeout(Alert.FOREVER);
			heartRateAlert.addCommand(cancelCommand);
			heartRateAlert.addCommand(saveCommand);
		}
		heartRateAlert.setTitle(type);
		heartRateAlert.setString(values);
		heartRateAlert.setCommandListener(this);
		return heartRateAlert;
	}

	//setup timedAlert
	final Alert getTimedAlert(String title, String message, long time) {
		elapsedTime=time;//we need elapsedTime in MidLet Class so we are storing it
		if (timedAlert == null) {
			timedAlert = new Alert(title);
			timedAlert.setType(AlertType.CONFIRMATION);
			timedAlert.setTimeout(Alert.FOREVER);
			timedAlert.setString(message);
			timedAlert.addCommand(cancelCommand);
			timedAlert.addCommand(measureCommand);
		}
		timedAlert.setTitle(title);
		timedAlert.setString(message);
		timedAlert.setCommandListener(this);
		return timedAlert;
	}

	//setup walkResultAlert
	final Alert getWalkResultAlert(long time) {
		elapsedTime=time;//we need elapsedTime in MidLet Class so we are storing it
		if (walkResultAlert == null) {
			walkResultAlert = new Alert("Walk Results");
			walkResultAlert.setType(AlertType.CONFIRMATION);
			walkResultAlert.setTimeout(Alert.FOREVER);
			walkResultAlert.addCommand(cancelCommand);
			walkResultAlert.addCommand(measureCommand);
		}
		String walkTime=new StringBuffer().append(elapsedTime/60000).append(" min ").append(elapsedTime/1000%60).append(" sec").toString();		
		String values=new StringBuffer("Your current walktime ").append(walkTime).append("\n Now measure your pulse").toString();
		walkResultAlert.setString(values);
		walkResultAlert.setCommandListener(this);
		return walkResultAlert;
	}

	//method to setup the settings form.
	final Form createSettingsForm() {
		settingsForm = new Form("Settings");
		textField = new TextField("year of birth", String.valueOf(userProfile.birthYear), 4, TextField.NUMERIC);
		settingsForm.append(textField);
		String weightType = String.valueOf(userProfile.metric).equals("0")?"kg":"lb";
		textField = new TextField(new StringBuffer("weight in ").append(weightType).toString(), String.valueOf(userProfile.weight),3, TextField.NUMERIC);
		settingsForm.append(textField);
		String heightType = String.valueOf(userProfile.metric).equals("0")?"cm":"inches";
		textField = new TextField(new StringBuffer("height in ").append(heightType).toString(), String.valueOf(userProfile.height),3, TextField.NUMERIC);
		settingsForm.append(textField);
		textField = new TextField("beats to Count", String.valueOf(userProfile.beatsToCount),3, TextField.NUMERIC);
		settingsForm.append(textField);
		choiceGroup = new ChoiceGroup("gender", ChoiceGroup.EXCLUSIVE);
		choiceGroup.append("male", null);
		choiceGroup.append("female", null);
		choiceGroup.setSelectedIndex(userProfile.gender, true);
		settingsForm.append(choiceGroup);
		choiceGroup = new ChoiceGroup("Measurement", ChoiceGroup.EXCLUSIVE);
		choiceGroup.append("metric", null);
		choiceGroup.append("us", null);
		choiceGroup.setSelectedIndex(userProfile.metric, true);
		settingsForm.append(choiceGroup);
		settingsForm.removeCommand(cancelCommand);
		settingsForm.removeCommand(okCommand);
		settingsForm.addCommand(cancelCommand);
		settingsForm.addCommand(okCommand);
		settingsForm.setCommandListener(this);
		settingsForm.setItemStateListener(this);
		return settingsForm;
	}
	//the number in a settings field; an emptied field is a setting not given, 0
	private static int settingValue(TextField textField) {
		return textField.getString().length() == 0 ? 0 : Integer.parseInt(textField.getString());
	}
	//changes the form when user switches between metric and imperial
	public void itemStateChanged(Item item) {
		//5 is the item number for the choice group where selects metric or imperial
		if(item == settingsForm.get(5)){
			//we have to store all the settings since the form is recreated
			ChoiceGroup choiceGroup=(ChoiceGroup)settingsForm.get(4);
			userProfile.gender=(choiceGroup.getSelectedIndex());
			choiceGroup=(ChoiceGroup)settingsForm.get(5);
			userProfile.metric=(choiceGroup.getSelectedIndex());
			TextField textField=(TextField)settingsForm.get(0);
			userProfile.birthYear=(settingValue(textField));
			textField=(TextField)settingsForm.get(1);
			userProfile.weight=(settingValue(textField));
			textField=(TextField)settingsForm.get(2);
			userProfile.height=(settingValue(textField));
			textField=(TextField)settingsForm.get(3);
			userProfile.beatsToCount=(settingValue(textField));
			userProfile.saveSettings();
			//The form has to be recreated since the measurement type has changed
			display.setCurrent(createSettingsForm());
		}
	}

	//handle the commands of all screens.
	//canvas mode: 0 resting, 1 walk test, 2 exercising; canvas screen: 1 welcome, 2 graph
	public void commandAction(Command command, Displayable screen) {
		if (screen == settingsForm) {//settings screen
			if (command == okCommand) {
				TextField textField=(TextField)settingsForm.get(0);
				userProfile.birthYear=(settingValue(textField));
				textField=(TextField)settingsForm.get(1);
				userProfile.weight=(settingValue(textField));
				textField=(TextField)settingsForm.get(2);
				userProfile.height=(settingValue(textField));
				textField=(TextField)settingsForm.get(3);
				userProfile.beatsToCount = (settingValue(textField));
				ChoiceGroup choiceGroup=(ChoiceGroup)settingsForm.get(4);
				userProfile.gender=(choiceGroup.getSelectedIndex());
				choiceGroup=(ChoiceGroup)settingsForm.get(5);
				userProfile.metric=(choiceGroup.getSelectedIndex());
				userProfile.saveSettings();
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}else{
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}
		}else if (screen == helpForm) {//when the user wants to send his friends a help sms
			if (command == sendCommand) {//send the sms in a thread of its own, as the platform may ask the user first
				new Thread() {
					public void run() {
						MessageConnection connection = null;
						try {
							connection = (MessageConnection)Connector.open("sms://:50001");
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						if (connection != null) {
							TextMessage msg = (TextMessage) connection.newMessage("text");
							msg.setPayloadText(((TextField)helpForm.get(1)).getString());
							try {
								msg.setAddress(new StringBuffer("sms://").append(((TextField)helpForm.get(2)).getString()).toString());//destination address
								connection.send(msg);
							} catch (IOException ex) {
								ex.printStackTrace();
							} catch (IllegalArgumentException ex) {//no valid number given
								ex.printStackTrace();
							} finally {
								try {
									connection.close();//frees the port for the next message
								} catch (IOException ex) {
								}
							}
						}
					}
				}.start();
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.transitioning = true;
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}else{
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}
		}else if (screen == null) {//command without a screen
			if (command == continueCommand) {//start the walk test
				workoutCanvas.startWalkTimer();//start the walk timer
				workoutCanvas.mode=1;
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.transitioning = true;
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}else{
				workoutCanvas.mode=0;//go to the normal mode
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.transitioning = true;
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}
		}else if (screen == heartRateAlert) {//when the user has given a pulse and need to put it in the right category
			if (command == saveCommand) {
				if (workoutCanvas.mode == 1) {//when it was measured during walking
					double vo2max = userProfile.estimateVo2Max();
					workoutCanvas.mode = 0;
					userProfile.saveWorkTime(elapsedTime);
					userProfile.saveWorkPulse(pulse);
					double vo2max2 = userProfile.estimateVo2Max();
					if (vo2max2 - vo2max > 0.2) {//vo2max increased by more than 0.2
						Alert fitnessImprovedAlert = new Alert("FITNESS INSTRUCTOR");
						fitnessImprovedAlert.setType(AlertType.INFO);
						fitnessImprovedAlert.setTimeout(5000);
						fitnessImprovedAlert.setString("You have increased your fitness level and your VO2 maximum capacity");
						workoutCanvas.setFullScreenMode (true);
						workoutCanvas.transitioning = true;
						workoutCanvas.restartTransition();
						display.setCurrent(fitnessImprovedAlert, workoutCanvas);
					}else{//no vo2max improvement
						workoutCanvas.setFullScreenMode (true);
						workoutCanvas.transitioning = true;
						workoutCanvas.restartTransition();
						display.setCurrent(workoutCanvas);
					}
				}else if(workoutCanvas.mode == 2){//when it was measured after exercising
					workoutCanvas.mode = 0;
					if(workoutCanvas.caloriesFromPulse){//calories have to be calculated from pulse
						workoutCanvas.caloriesFromPulse = false;
						//estimate the calories from pulse and vo2max
						int calories;
						if((userProfile.estimateVo2Max() != 0)){
							int heartRateReserve = ((pulse*100/179)-37);
							int vo2Percent = (int)(heartRateReserve/(0.64));
							double vo2 =	((vo2Percent*userProfile.estimateVo2Max())/100);
							double calBurnRate = vo2/3.5;
							calBurnRate = (calBurnRate * userProfile.estimateBasalMetabolicRate())/24;
							// calories burned  calBurnRate / 60 * (elapsedTime / 60000)
							calories = (int)(((calBurnRate/60)*elapsedTime)/60000);
						} else {
							calories = 0;
						}
						userProfile.saveTrainingRecord(pulse, elapsedTime, calories);
					} else {//use the calories per hour the user entered
						int calories = (int)(((elapsedTime/60000.0)*Double.parseDouble(((TextField)caloriesForm.get(0)).getString()))/60);
						userProfile.saveTrainingRecord(pulse, elapsedTime, calories);
					}
					workoutCanvas.screen = 2;
					workoutCanvas.setFullScreenMode (true);
					workoutCanvas.transitioning = true;
					workoutCanvas.restartTransition();
					display.setCurrent(workoutCanvas);	
				}else{//you are resting
					if (pulse > 100) {//resting pulse above 100
						Alert warningAlert = new Alert("WARNING !!!", "TACHYCARDIA DETECTED AT "+pulse+" BPM \nNOTHING SAVED!!!", null, AlertType.WARNING);
						workoutCanvas.setFullScreenMode (true);
						workoutCanvas.transitioning = true;
						workoutCanvas.restartTransition();
						display.setCurrent(warningAlert, workoutCanvas);
					}else if(pulse < 40){//resting pulse below 40
						Alert warningAlert = new Alert("WARNING !!!", "BRADYCARDIA DETECTED AT "+pulse+" BPM \nNOTHING SAVED!!!", null, AlertType.WARNING);						
						workoutCanvas.setFullScreenMode (true);
						workoutCanvas.transitioning = true;
						workoutCanvas.restartTransition();
						display.setCurrent(warningAlert, workoutCanvas);						
					}else{
						userProfile.saveRestPulse(pulse);
						workoutCanvas.setFullScreenMode (true);
						workoutCanvas.transitioning = true;
						workoutCanvas.restartTransition();
						display.setCurrent(workoutCanvas);
					}
				}
			}else{//nothing is saved
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.transitioning = true;
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}
		}else if (screen == timedAlert) {//exercise time is over
			if (command == measureCommand) {//measuring....
				workoutCanvas.mode = 2;
				workoutCanvas.screen = 1;
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.transitioning = true;
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}else{//cancelled
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.mode = 0;
				workoutCanvas.transitioning = true;
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}
		}else if (screen == walkResultAlert) {//walk test is over
			if (command == measureCommand) {//time to measure pulse
				workoutCanvas.mode = 1;
				workoutCanvas.screen = 1;
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.transitioning = true;
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}else{
				workoutCanvas.mode = 0;
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.transitioning = true;
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}
		}else if (screen == registerForm) {//if you are in after generating an activation code
			if (command == registerCommand) {
				if(!((TextField)registerForm.get(1)).getString().equals("")){
					String registrationCode=((TextField)registerForm.get(1)).getString();
					try {//lets create a rms file for the registration key
						RecordStore rs = RecordStore.openRecordStore("keys", true);
						int recordSize = rs.getNextRecordID();//decides if the record is to be replaced or a new one is to be added
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
						dos.writeUTF(registrationCode);
						dos.close();
						byte[] rgs = baos.toByteArray();				
						if(recordSize > 1){
							if(rs != null) rs.setRecord(1, rgs, 0, rgs.length);//replace
						}else{
							if(rs != null) rs.addRecord(rgs, 0, rgs.length);//add
						}
					} catch (RecordStoreException re) {
					} catch (IOException re) {
					}
				}
				if (license.isActivated()) {//check if mathematically the code is right by again calculating it.
					Alert thanksAlert = new Alert("u-MON TEAM", "Thank you for purchasing u-Mon. Enjoy",null, AlertType.WARNING);
					workoutCanvas.topDirty = true;
					workoutCanvas.contentDirty = true;
					workoutCanvas.stripDirty = true;
					workoutCanvas.clearLabel = true;
					workoutCanvas.setFullScreenMode (true);
					display.setCurrent(thanksAlert, workoutCanvas);
				}else{//wrong code
					if (license.getTries() > 0) {//tries left
						workoutCanvas.topDirty = true;
						workoutCanvas.contentDirty = true;
						workoutCanvas.stripDirty = true;
						workoutCanvas.clearLabel = true;
						workoutCanvas.screen = 1;
						workoutCanvas.restartTransition();
						workoutCanvas.setFullScreenMode (true);
						display.setCurrent(workoutCanvas);
					}else{//no tries left
						destroyApp(true);
						notifyDestroyed();
					}
				}		
			}
		}else if (screen == caloriesForm) {//when we start exercising
			if (command == continueCommand) {
				if (((TextField)caloriesForm.get(0)).getString().equals("")){//we can calculate from pulse
					if(userProfile.estimateVo2Max() != 0){//some rough estimate of vo2max has been done
						workoutCanvas.caloriesFromPulse = true;
						workoutCanvas.setFullScreenMode (true);
						workoutCanvas.transitioning = true;
						workoutCanvas.restartTransition();
						workoutCanvas.startExerciseTimer();//exercising timer
						display.setCurrent(workoutCanvas);	
					}else{
						workoutCanvas.setFullScreenMode (true);
						workoutCanvas.transitioning = true;
						workoutCanvas.restartTransition();
						if(fitnessErrorAlert == null){//calories/hour calculation depends on fitness level.
							fitnessErrorAlert = new Alert("FITNESS INSTRUCTOR");
							fitnessErrorAlert.setType(AlertType.ERROR);
							fitnessErrorAlert.setTimeout(5000);
							fitnessErrorAlert.setString("Take the fitness test so i can estimate your calorie expenditure");
						}
						display.setCurrent(fitnessErrorAlert, workoutCanvas);						
					}
				}else{//lets use the value they gave
					workoutCanvas.setFullScreenMode (true);
					workoutCanvas.transitioning = true;
					workoutCanvas.restartTransition();
					workoutCanvas.startExerciseTimer();//exercising timer
					display.setCurrent(workoutCanvas);	
				}
			}
		}else if (screen == resetAlert) {//reset the fitness level
			if (command == resetCommand) {
				userProfile.saveVo2();
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.transitioning = true;					
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}else{
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.transitioning = true;					
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}				
		}else{//go back and save nothing
			if (command == backCommand) {
				workoutCanvas.setFullScreenMode (true);
				workoutCanvas.transitioning = true;					
				workoutCanvas.restartTransition();
				display.setCurrent(workoutCanvas);
			}	
		}
	}
		
}
