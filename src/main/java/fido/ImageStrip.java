package fido;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;

public final class ImageStrip {
  static {
    CalraRel.classLoaded("fido.g");
  }

  public int frameCount;
  private int frameWidth;
  public int frameHeight;
  public byte[] frameWidths;
  public byte[] frameHeights;
  private Image[] frames=null;
  private Image[] flippedFrames=null;
  private boolean hasFlipped;
  private boolean mirrored=false;
  private int paddingX=0;
  private int paddingY=0;
  private static int totalBytes=0;
     
  /**
   * uses is ignored; hasFlipped is always false, so mirrored frames are never built.
   */
  public ImageStrip(String name,final int amount, final int columns, 
					final int frWidth, final int frheight,
					byte[] frwidths,byte[] frheights,boolean uses,
					int[] padding){
     
    //obtengo la memoria libre antes de cargar la tira
    System.gc();
    // Free memory is sampled around loading to add this strip's size to totalBytes; the figure is
    // approximate because the collector may not free everything.
    long memoryFreeBefore=Runtime.getRuntime().freeMemory();

    int currentCol=0;
    int xPos=0,yPos=0,frameHigher=0;
   
    
      mirrored=false;
      hasFlipped=false;
      
       //levanto el alto ancho segun corresponda
	  frameWidth=frWidth;
          frameHeight=frheight;
          frameWidths=frwidths;
          frameHeights=frheights;
          frameCount=amount;

       //obtengo la imagen de la tira
       Image stripImage;

       try {
         stripImage=CalraRel.createImage("/fido/png/"+name+".png","fido.g");
       } catch(Exception err) {stripImage=null;}
        
	// Per-frame size arrays override amount; widths take precedence.
	if (frameWidths!=null) frameCount=frameWidths.length;
	else if(frameHeights!=null)  frameCount=frameHeights.length;

        //creo dos vectores de frames - uno normal y el otro espejado
        frames= new Image[frameCount];
        
        //si tengo que efectuar espejado lo creo
        if (hasFlipped) flippedFrames= new Image[frameCount];
          else flippedFrames=null;
          
        //recorto todos los frames
        for (int index=0; index<frameCount;index++){
          
	
           //si me dieron distintos anchos los piso
	    if(frameWidths!=null){
	      frameWidth=frameWidths[index];
	     }
	       //si me dieron distintos altos piso
	   if (frameHeights!=null){
	      frameHeight=frameHeights[index];
	   } 	       
     
	  
	   //creo todos los frames
            
           frames[index] = Image.createImage(stripImage,xPos,yPos,frameWidth,frameHeight, Sprite.TRANS_NONE);
	   if(hasFlipped){
              flippedFrames[index] = Image.createImage(stripImage,xPos,yPos,frameWidth,frameHeight, Sprite.TRANS_MIRROR);}

	     //voy para la derecha, suponiendo que me dieron frames parejos...
             xPos+=frameWidth;

             // Each row advances by its tallest frame so rows of mixed heights do not overlap.
             frameHigher=Math.max(frameHigher,frameHeight);
             //si tengo que salto de fila

           
             if (currentCol<(columns-1)) currentCol=currentCol+1;
                else{
                  currentCol=0;
                  xPos=0;
                  yPos+=frameHigher;
                  frameHigher=0;

		}
	   

            
       }
        
       
      //obtengo el espacio libre
       System.gc();

      int difference;
     
      //sumo la memoria que ocupó la tira
      difference=(int)(memoryFreeBefore-Runtime.getRuntime().freeMemory());
    
      totalBytes=totalBytes+difference;
     
  }
  
  /**
   * align holds the horizontal code in the high nibble and the vertical in the low one (0 start, 1
   * center, 2 end); 0x12 means centered horizontally, bottom vertically.
   */
  public final void drawFrame(Graphics graphicContext,int frameIndex,int xPos, int yPos, int flipFrame,byte align) {
    
    int xAlign=1;
    int yAlign=1;
    byte eAlign;
    
    if (frameIndex<0) return;
    // Indexes past the end show the last frame; negative ones draw nothing.
    if(frameIndex>frameCount-1) 
      frameIndex=frameCount-1;
    
	byte HAlign=(byte)(align>>4&0x0f);
        byte VAlign=(byte)(align&0x0f);
	
      //obtengo el alto y ancho de lo que corresponde (si solo hay una tira!!)
      if (frameWidths!=null) frameWidth=frameWidths[frameIndex];
       if (frameHeights!=null) frameHeight=frameHeights[frameIndex];

  
      //drawImage recibe la combinacion de una constante de posicionamiento
      //horizontal y una vertical
      //horizontal
      if(HAlign==1) xAlign=Graphics.HCENTER;
	else if (HAlign==2) xAlign=Graphics.RIGHT;
        else xAlign=Graphics.LEFT;
      //vertical
      if(VAlign==1) yAlign=Graphics.VCENTER;
       else if (VAlign==2) yAlign=Graphics.BOTTOM;
       	else yAlign=Graphics.TOP;
	
    //le digo que ponga el dibujo en pantalla teniendo en cuenta
    //si lo pongo espejado...
    
    eAlign=(byte)(xAlign | yAlign);
      
    // Draw errors such as a null frame from a missing image are swallowed silently.
    try {if (flipFrame==-1 && hasFlipped) 
         {    graphicContext.drawImage(flippedFrames[frameIndex],xPos,yPos,eAlign);   }
	else graphicContext.drawImage(frames[frameIndex],xPos,yPos,eAlign);
	} catch(Exception err) {}
  }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fido.g");
          	totalBytes=0;
      }

    public static void staticSuperCleaningRoutine() {
      totalBytes=0;
    }


}
