package com.zaldedor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PixelFontRenderer {
	//glyph bitmaps of 3x5 pixels for the digits 0-9 and the dot; 'on' marks a drawn pixel
	private boolean on = true, enabled = false;	
	private boolean[] glyphBits = {on,on,on,on,false,on,on,false,on,on,false,on,on,on,on,false,false,on,false,false,on,false,false,on,false,false,on,false,false,on,on,on,on,false,false,on,on,on,on,on,false,false,on,on,on,on,on,on,false,false,on,on,on,on,false,false,on,on,on,on,on,false,on,on,false,on,on,on,on,false,false,on,false,false,on,on,on,on,on,false,false,on,on,on,false,false,on,on,on,on,on,on,on,on,false,false,on,on,on,on,false,on,on,on,on,on,on,on,false,false,on,false,false,on,false,false,on,false,false,on,on,on,on,on,false,on,on,on,on,on,false,on,on,on,on,on,on,on,on,false,on,on,on,on,false,false,on,on,on,on,false,false,false,false,false,false,false,false,false,false,false,false,false,false,on};
public final Image renderDigits(String digits, int size) {

Image image = Image.createImage(digits.length() * 3 * size + (digits.length() - 1) * size, size * 5);//length of the view  
Graphics g = image.getGraphics();
//Lets set the background color to be black.	
g.setColor(0);
g.fillRect(0, 0, image.getWidth(), image.getHeight());
for (int i = 0; i < digits.length(); i++) {
	//After setting the background color lets set the paintbrush to white
	g.setColor(255, 255, 255);
	int glyphId;
	if (digits.charAt(i) == '.') {
		glyphId = 10;
	} else {
		//convert the digit char into int
		glyphId = Integer.parseInt(String.valueOf(digits.charAt(i)));
	}
	for (int y = 0; y < 5; y++) {
		for (int x = 0; x < 3; x++) {
			if (glyphBits[glyphId * 15 + y * 3 + x]) {
				g.fillRect(i*2*2*size+x*size, y*size, size, size);
			}			
		}
	}
	//black gap before the glyph
	g.setColor(0);
	g.fillRect(i*2*2*size-size, 0, size, image.getHeight());
}
int[] buffer = new int[image.getWidth() * image.getHeight()];
image.getRGB(buffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
//make the black background transparent
for (int i = 0; i < buffer.length; i++) {
	int alpha = 255;
	int value = buffer[i] & 0xFFFFFF;
	if (value == 0) alpha = 0;
	buffer[i] = (alpha << 24) + value;
}
return Image.createRGBImage(buffer, image.getWidth(), image.getHeight(), true);
}
}
