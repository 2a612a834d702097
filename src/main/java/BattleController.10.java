import javax.microedition.lcdui.Graphics;

public final class BattleController{

	public static boolean active;
	private static byte battleState;
	private static int animFrame2;
	private static int shakeTimer;
	private static int selectedIndex;
	private static int angle;
	private static int lastSelected = -1;
	private static int centerX;
	private static int centerY;
	private static Sprite battleCursor;
	private static byte battleFrameMax[];
	private static byte battleFrameIndex[];
	private static byte shopState;
	private static int readPos;
	private static int dataLength;
	private static int chunkCount;
	private static int chunkIndex;

	private static void paintTransition(Graphics g){
		g.setColor(0x000000);
		switch (lastSelected) {
		case 0:
			g.fillRect(0,0,shakeTimer,320);
			g.fillRect(240-shakeTimer,0,shakeTimer,320);
			//HORIZONTAL BABOR/BABOR
			break;
		case 1:
			g.fillRect(0,0,240,selectedIndex);
			g.fillRect(0,320-selectedIndex,240,selectedIndex);
			//VERTICAL BABOR/BABOR	
			break;
		case 2:
			g.fillTriangle(0,320,0,selectedIndex,240-shakeTimer,320);
			g.fillTriangle(240,0,shakeTimer,0,240,320-selectedIndex);
			//DIAGONAL VARIABLE
			break;
		case 3:
			g.fillTriangle(0,0,shakeTimer,0,0,320-selectedIndex);
			g.fillTriangle(240,320,240,selectedIndex,240-shakeTimer,320);
			//DIAGONAL VARIABLE
			break;
		case 4:
			g.fillRect(0,0,240,centerY-selectedIndex);
			g.fillRect(0,0,centerX-shakeTimer,320);
			g.fillRect(centerX+shakeTimer,0,240-centerX-shakeTimer ,320);
			g.fillRect(0,centerY+selectedIndex,240,320-centerY-selectedIndex);
			for(int i=centerX-shakeTimer;i<centerX+shakeTimer;i++){
				int y=centerY-(int)Math.sqrt((shakeTimer*shakeTimer)-((i-centerX)*(i-centerX)));
				int y2=centerY + (int)Math.sqrt((shakeTimer*shakeTimer)-((i-centerX)*(i-centerX)));
				g.drawLine(i,centerY-selectedIndex,i,y);
				g.drawLine(i,centerY+selectedIndex,i,y2);
			}
			//CIRCULO/BABOR
			break;
		case 5: 
			//DOBLE TRIANGULO
			if (shakeTimer > 0) {			
				g.fillRect(0,0,shakeTimer,320);
				g.fillRect(240-shakeTimer,0,shakeTimer,320);
				g.fillTriangle(120,0,shakeTimer,0,shakeTimer,320);
				g.fillTriangle(120,0,240-shakeTimer,0,240-shakeTimer,320);
			} else {
				g.fillTriangle(0,0,120,0,0,selectedIndex);
				g.fillTriangle(240,0,120,0,240,selectedIndex);
			}
			break;
		case 6:
			g.fillRect(0,0,240,selectedIndex);
			g.fillRect(0,0,shakeTimer,320);
			g.fillRect(0,320-selectedIndex,240,selectedIndex);
			g.fillRect(240-shakeTimer,0,shakeTimer,320);
			g.fillTriangle(shakeTimer,selectedIndex,120,selectedIndex,shakeTimer,160);
			g.fillTriangle(240-shakeTimer,selectedIndex,120,selectedIndex,240-shakeTimer,160);
			g.fillTriangle(shakeTimer,320-selectedIndex,shakeTimer,160,120,320-selectedIndex);
			g.fillTriangle(240-shakeTimer,320-selectedIndex,120,320-selectedIndex,240-shakeTimer,160);
			break;
		case 7: {//ROMBO
			int len = 160-selectedIndex;
			int leftX = centerX-len;
			int leftY = centerY-len;
			int downX = centerX-len;
			int downY = centerY+len;
			int rightX = centerX+len;
			int rightY = centerY+len;
			int upX = centerX+len;
			int upY = centerY-len;
			int leftX2 = (int) (((leftX-centerX)*Math.cos((angle*Math.PI)/180)) + ((leftY-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int leftY2 = (int) (((leftY-centerY)*Math.cos((angle*Math.PI)/180)) - ((leftX-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;

			int downX2 = (int) (((downX-centerX)*Math.cos((angle*Math.PI)/180)) + ((downY-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int downY2 = (int) (((downY-centerY)*Math.cos((angle*Math.PI)/180)) - ((downX-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;

			int rightX2 = (int) (((rightX-centerX)*Math.cos((angle*Math.PI)/180)) + ((rightY-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int rightY2 = (int) (((rightY-centerY)*Math.cos((angle*Math.PI)/180)) - ((rightX-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;

			int upX2 = (int) (((upX-centerX)*Math.cos((angle*Math.PI)/180)) + ((upY-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int upY2 = (int) (((upY-centerY)*Math.cos((angle*Math.PI)/180)) - ((upX-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;
			if(leftX2-centerX<0&&Math.abs(leftX2-centerX)>=Math.abs(leftY2-centerY)){
				g.fillRect(0,0,leftX2,320);
				g.fillRect(0,0,240,upY2);
				g.fillRect(rightX2,0,240-rightX2,320);
				g.fillRect(0,downY2,240,320-downY2);
				g.fillTriangle(leftX2, leftY2, downX2, downY2, leftX2, downY2);
				g.fillTriangle(downX2, downY2, rightX2, rightY2, rightX2, downY2);
				g.fillTriangle(rightX2, rightY2, upX2, upY2, rightX2, upY2);
				g.fillTriangle(leftX2, leftY2, upX2, upY2, leftX2, upY2);
			}else if(leftY2-centerY>0&&Math.abs(leftX2-centerX)<=Math.abs(leftY2-centerY)){
				g.fillRect(0,0,upX2,320);
				g.fillRect(0,0,240,rightY2);
				g.fillRect(downX2,0,240-downX2,320);
				g.fillRect(0,leftY2,240,320-leftY2);
				g.fillTriangle(upX2, upY2, leftX2, leftY2, upX2, leftY2);
				g.fillTriangle(leftX2, leftY2, downX2, downY2, downX2, leftY2);
				g.fillTriangle(downX2, downY2, rightX2, rightY2, downX2, rightY2);
				g.fillTriangle(upX2, upY2, rightX2, rightY2, upX2, rightY2);
			}else if(leftX2-centerX>0&&Math.abs(leftX2-centerX)>=Math.abs(leftY2-centerY)){
				g.fillRect(0,0,rightX2,320);
				g.fillRect(0,0,240,downY2);
				g.fillRect(leftX2,0,240-leftX2,320);
				g.fillRect(0,upY2,240,320-upY2);
				g.fillTriangle(rightX2, rightY2, upX2, upY2, rightX2, upY2);
				g.fillTriangle(upX2, upY2, leftX2, leftY2, leftX2, upY2);
				g.fillTriangle(leftX2, leftY2, downX2, downY2, leftX2, downY2);
				g.fillTriangle(rightX2, rightY2, downX2, downY2, rightX2, downY2);
			}else if(leftY2-centerY<0&&Math.abs(leftX2-centerX)<=Math.abs(leftY2-centerY)){
				g.fillRect(0,0,downX2,320);
				g.fillRect(0,0,240,leftY2);
				g.fillRect(upX2,0,240-upX2,320);
				g.fillRect(0,rightY2,240,320-rightY2);
				g.fillTriangle(downX2, downY2, rightX2, rightY2, downX2, rightY2);
				g.fillTriangle(rightX2, rightY2, upX2, upY2, upX2, rightY2);
				g.fillTriangle(upX2, upY2, leftX2, leftY2, upX2, leftY2);
				g.fillTriangle(downX2, downY2, leftX2, leftY2, downX2, leftY2);
			}
		}

		break;
		case 8: {//TRIANGULO
			int len = 160-selectedIndex;
			int upX = centerX;
			int upY = selectedIndex;
			int leftX = centerX - (int)((Math.sqrt(3)*len)/2);
			int leftY = (int) (centerY+(len/2));
			int rightX = centerX + (int)((Math.sqrt(3)*len)/2);
			int rightY = (int) (centerY+(len/2));
			g.fillRect(0, 0, 240, upY);
			g.fillRect(0, 0, leftX, 320);
			g.fillRect(rightX, 0, 240-rightX, 320);
			g.fillRect(0, leftY, 240, 320-leftY);
			g.fillTriangle(upX, upY, leftX, leftY, leftX, upY);
			g.fillTriangle(upX, upY, rightX, rightY, rightX, upY);
		}

		break;
		case 9: {//ESQUINAS/ESCAPE
			int upX = centerX;
			int upY = selectedIndex;
			int leftX =0;
			int leftY = 320-selectedIndex;
			int rightX = 240-shakeTimer;
			int rightY = 0;
			int downX = 0;
			int downY = 0;

			g.fillRect(0, 0, 240, upY);
			g.fillRect(0, 0, shakeTimer, 320);
			g.fillRect(rightX, 0, 240-rightX, 320);
			g.fillRect(0, leftY, 240, 320-leftY);
		}
			break;
		case 10:{
			int len = 160-selectedIndex;    
			int upX = centerX - (int) ((Math.sqrt(3)*len)/3);
			int upY = selectedIndex;
			int leftX=centerX-len;      
			int leftY=centerY;      
			int downX=upX;
			int downY=320-selectedIndex;
			int rightX=240-downX;
			int rightY=downY;
			int midX=240-(centerX-len);  
			int midY=centerY;      
			int dx=240-(centerX-(int) (((Math.sqrt(3)*len)/3)));
			int dy=selectedIndex;
			g.fillRect(0,0,240,upY);
			g.fillRect(0,0,leftX,320);
			g.fillRect(midX,0,240-midX,320);
			g.fillRect(0,downY,240,320-downY);							
			g.fillTriangle(upX, upY, leftX, leftY, leftX,upY);
			g.fillTriangle(leftX, leftY, downX, downY, leftX,downY);
			g.fillTriangle(rightX, rightY, midX, midY, midX,rightY);
			g.fillTriangle(midX, midY, dx, dy, midX,dy);
		}
		break;
		case 11: {//TRIANGULO GIRO
			int len = 160-selectedIndex;
			int ux = centerX;
			int uy = selectedIndex;
			int lx = centerX - (int) ((Math.sqrt(3)*len)/2);
			int ly = (int) (centerY + len/2);
			int rx = centerX + (int) ((Math.sqrt(3)*len)/2);
			int ry = (int) (centerY + len/2);

			int ux2 = (int) (((ux-centerX)*Math.cos((angle*Math.PI)/180)) + ((uy-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int uy2 = (int) (((uy-centerY)*Math.cos((angle*Math.PI)/180)) - ((ux-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;

			int lx2 = (int) (((lx-centerX)*Math.cos((angle*Math.PI)/180)) + ((ly-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int ly2 = (int) (((ly-centerY)*Math.cos((angle*Math.PI)/180)) - ((lx-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;

			int rx2 = (int) (((rx-centerX)*Math.cos((angle*Math.PI)/180)) + ((ry-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int ry2 = (int) (((ry-centerY)*Math.cos((angle*Math.PI)/180)) - ((rx-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;
			if(Math.sqrt(3)*Math.abs(ux2-centerX)<=Math.abs(uy2-centerY)){
				if(uy2-centerY<0){
					if(ly2>=ry2){
						g.fillRect(0, 0, 240, uy2);
						g.fillRect(0, 0, lx2, 320);
						g.fillRect(rx2, 0, 240-rx2, 320);
						g.fillRect(0, ly2, 240, 320-ly2);
						g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						g.fillTriangle(lx2, ly2, rx2, ry2, rx2,ly2);
					}else{
						g.fillRect(0, 0, 240, uy2);
						g.fillRect(0, 0, lx2, 320);
						g.fillRect(rx2, 0, 240-rx2, 320);
						g.fillRect(0, ry2, 240, 320-ry2);
						g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						g.fillTriangle(lx2, ly2, rx2, ry2, lx2,ry2);

					}
				}else{
					if(ly2>=ry2){
						g.fillRect(0, 0, 240, ry2);
						g.fillRect(0, 0, rx2, 320);
						g.fillRect(lx2, 0, 240-lx2, 320);
						g.fillRect(0, uy2, 240, 320-uy2);
						g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						g.fillTriangle(lx2, ly2, rx2, ry2, lx2,ry2);
					}else{
						g.fillRect(0, 0, 240, ly2);
						g.fillRect(0, 0, rx2, 320);
						g.fillRect(lx2, 0, 240-lx2, 320);
						g.fillRect(0, uy2, 240, 320-uy2);
						g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						g.fillTriangle(lx2, ly2, rx2, ry2, rx2,ly2);
					}

				}
			}else{
				if(ux2-centerX<0){
					if(lx2>rx2){
						if(uy2>ly2){
							g.fillRect(0, uy2, 240, 320-uy2);
							g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						}else{
							g.fillRect(0, ly2, 240, 320-ly2);
							g.fillTriangle(ux2, uy2, lx2, ly2, ux2,ly2);
						}
						g.fillRect(0, 0, 240, ry2);
						g.fillRect(0, 0, ux2, 320);
						g.fillRect(lx2, 0, 240-lx2, 320);
						g.fillTriangle(ux2, uy2, rx2, ry2, ux2,ry2);
						g.fillTriangle(lx2, ly2, rx2, ry2, lx2,ry2);
					}else{
						if(uy2>ry2){
							g.fillRect(0, 0, 240, ry2);
							g.fillTriangle(ux2, uy2, rx2, ry2, ux2,ry2);
						}else{
							g.fillRect(0, 0, 240, uy2);
							g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						}
						g.fillRect(0, 0, ux2, 320);
						g.fillRect(rx2, 0, 240-rx2, 320);
						g.fillRect(0, ly2, 240, 320-ly2);
						g.fillTriangle(ux2, uy2, lx2, ly2, ux2,ly2);
						g.fillTriangle(lx2, ly2, rx2, ry2, rx2,ly2);
					}
				}else{
					if(lx2>rx2){
						if(uy2>ry2){
							g.fillRect(0, uy2, 240, 320-uy2);
							g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						}else{
							g.fillRect(0, ry2, 240, 320-ry2);
							g.fillTriangle(ux2, uy2, rx2, ry2, ux2,ry2);
						}
						g.fillRect(0, 0, 240, ly2);
						g.fillRect(0, 0, rx2, 320);
						g.fillRect(ux2, 0, 240-ux2, 320);
						g.fillTriangle(ux2, uy2, lx2, ly2, ux2,ly2);
						g.fillTriangle(lx2, ly2, rx2, ry2, rx2,ly2);
					}else{
						if(uy2>ly2){
							g.fillRect(0, 0, 240, ly2);
							g.fillTriangle(ux2, uy2, lx2, ly2, ux2,ly2);
						}else{
							g.fillRect(0, 0, 240, uy2);
							g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						}
						g.fillRect(0, 0, lx2, 320);
						g.fillRect(0, ry2, 240, 320-ry2);
						g.fillRect(ux2, 0, 240-ux2, 320);
						g.fillTriangle(lx2, ly2, rx2, ry2, lx2,ry2);
						g.fillTriangle(ux2, uy2, rx2, ry2, ux2,ry2);
					}
				}

			}

		} 

		break;
		case 12:
			for(int i=0;i<240/animFrame2;i++){
				g.fillRect((i*20), 0, shakeTimer,320);
			}
			break;
		case 13:
			for(int i=0;i<240/animFrame2;i++){
				g.fillRect((i*20)+shakeTimer, 0, 20-shakeTimer,320);
			}
			break;
		case 14:
			for(int i=0;i<320/animFrame2;i++){
				g.fillRect(0, (i*20), 240, selectedIndex);
			}
			break;
		case 15:
			for(int i=0;i<320/animFrame2;i++){
				g.fillRect(0,(i*20)+selectedIndex, 240, 20-selectedIndex);
			}
			break;
		case 16:
		case 21:
			for(int i=0;i<12;i++){
				g.fillRect(i*20, 0, shakeTimer-i, 320);
			}
			break;
		case 17:
		case 22:
			for(int i=0;i<12;i++){
				g.fillRect((i*20)+shakeTimer, 0, 20-shakeTimer+i,320);
			}
			break;
		case 18:
		case 23:
			for(int i=0;i<16;i++){

				g.fillRect(0, i*20, 240, selectedIndex-i);

			}
			break;
		case 19:
		case 24:
			for(int i=0;i<16;i++){
				g.fillRect(0, (i*20)+selectedIndex, 240, 20-selectedIndex+i);

			}
			break;
		case 20:
		case 25:
			for(int i=0;i<24;i++){
				for(int j=0;j<32;j++){
					g.fillRect((i*20)+shakeTimer, (j*20)+selectedIndex, 20-shakeTimer-i, 20-selectedIndex-j);				
				}
			}
			break;
		case 50:
			break;
		}
	}
	private static void loadData(){
		CharacterData.reset();
		battleCursor = Catalog.sprites[2];
		battleFrameIndex = new byte [190];
		battleFrameMax = new byte [190];
		for (int i=0;i< battleFrameMax.length;i++) {
			battleFrameMax[i]=(byte) battleCursor.getFrameCount(i);
		}
		shopState=0x01;
		dataLength = GameData.data.length;
		readPos = 0;
		chunkCount = 0;
		chunkIndex = 0;
		// number of 4-element chunks, rounded up
		if (dataLength % 4 == 0) 
		{
			chunkCount = dataLength / 4;
		}
		else 
		{
			chunkCount = (dataLength / 4) + 1;
		}

	}

}
