/*
 * Returns the lines of a fixed file in the app's data directory, in order. On any IOException,
 * such as a missing file, it prints a message and returns the lines read so far.
 */
package com.seltania.lgm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class pupRead {
	public ArrayList<String> returnIt(){
		ArrayList<String> ser=new ArrayList<String>();
        try {
            BufferedReader br = new BufferedReader(new FileReader("/data/data/com.seltania.lgm/pup.txt"));
            String line;

            while ((line = br.readLine()) != null)
                ser.add(line);
            br.close();
        } catch (IOException e) {
        System.out.println("pupRead error!!!");
        }
        return ser;
	}
}
