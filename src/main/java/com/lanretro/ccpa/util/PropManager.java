package com.lanretro.ccpa.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 *   This class is a utility that accepts a properties file name as a 
 *   commandline parameter and a list of properties to add and remove.
 *   The specified properties file is then loaded, modified, and
 *   re-saved locally on top of the original.
 *   
 *   <p>Command Line:<br>
 *   -propfile [name] -add [name]=[value] -remove [propname] 
 *    [-remove [propname]] -add [name]=[value] [-add [name]=[value]] 
 */
public class PropManager {

	/**
	 * Entry point of utility, accepts properties file and lists of 
	 * properties to add or modify and to delete.
	 * @param args - Command line arguments.
	 */
	public static void main(String[] args){
		String propFile = null;
		Vector toAdd = new Vector();
		Vector toRemove = new Vector();
		// The word after a flag is also tested as a flag, since it is not skipped. With repeated
		// -propfile the last name wins.
		for(int i=0; i<args.length; i++){
			/* If the current word is -propfile then */
			if(true == args[i].equalsIgnoreCase("-propfile")){
				if((i+1) >= args.length){
					System.out.println("Commandline Error: " +
						" Property file name did not follow after " +
							"the -propfile parameter");
					break;
				}
				propFile = args[i+1];
			}
			/* If the current word is -add then */
			if(true == args[i].equalsIgnoreCase("-add")){
				if((i+1) >= args.length){
					System.out.println("Commandline Error: " +
						" Property name and value did not follow after " +
							"the -add parameter");
					break;
				}
				toAdd.addElement(args[i+1]);
			}
			/* If the current word is -remove then */
			if(true == args[i].equalsIgnoreCase("-remove")){
				if((i+1) >= args.length){
					System.out.println("Commandline Error: " +
						" Property name did not follow after " +
							"the -remove parameter");
					break;
				}
				toRemove.addElement(args[i+1]);
			}
		}
		/* Catch if the properties file was not specified on the Commandline */
		if(propFile == null){
			System.out.println("A property file needs to be specified using " +
					"the -propfile commandline parameter.");
			System.exit(1);
		}
		/* If no properties were specified for addition nor removal */
		if((0 == toAdd.size()) && (0 == toRemove.size())) {
			System.out.println("No properties to add or remove " +
				"were specified.");
			System.exit(0);
		}
		/* Add to or remove from the properties file. */
		try{
			FileInputStream in = new FileInputStream(propFile);
			Properties props = new Properties();
			props.load(in);
			in.close();
			/* For everything to add or modify */
			for(int i=0,j=toAdd.size(); i<j; i++){
				/* Split the current property into name and value and then
				   add or modify the current property accordingly */
				String propPair = (String)toAdd.elementAt(i);
				// Splits at the first '=', so "a=b=c" gives name "a" and value "b=c".
				int index = propPair.indexOf('=');
				/* Catch if the property/value was not in the correct format */
				if(-1 == index){
					System.out.println(
						"Failed to add the property/value " + propPair +
						" expected format name=value.");
					continue;
				}
				String val = propPair.substring(index+1);
				String name = propPair.substring(0, index);
				/* Add or modify the current property with the specified value */
				props.put(name, val);
				System.out.println("Added the property \"" + name + "\" " +
					"with value \"" + val + "\".");
			}
			/* For everything to delete */
			for(int i=0,j=toRemove.size(); i<j; i++){
				/* Remove the current property */
				String name = (String)toRemove.elementAt(i);
				// Removals run after additions, so a name given to both -add and -remove ends up
				// absent. Values are never null, so null here means the key was missing.
				if(null != props.remove(name)){
					System.out.println("Removing the property " + name +
						" succeeded.");
				} else {
					System.out.println("Removing the property " + name +
					 " failed.  Property was not found.");
				}
			}
			/* Save the changes */
			FileOutputStream out = new FileOutputStream(propFile);
			// store writes a date comment line and the keys in hash order; the comments and
			// ordering of the original file are not kept.
			props.store(out, null);
			out.flush();
			out.close();
		} catch (Exception e){
			// Failures are printed and the run exits with 1.
			e.printStackTrace();
			System.exit(1);
		}
	}
}
