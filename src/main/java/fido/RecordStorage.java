/*
 * Stores game data in a device record store: flags as one byte each in record 1, colors as three
 * RGB bytes each in record 3, and raw byte arrays in any record id. Each static operation opens
 * the shared store on demand through openStore and closes it through closeStore when no exception
 * interrupts. Between calls the store field is therefore null. The constructor counts records so
 * callers can check needsReset and create records with appendRecord before saving or loading.
 * Storage exceptions are printed and swallowed, so loaders then return default-filled arrays or
 * null.
 */
package fido;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import calrarel.CalraRel;

final class RecordStorage {
  static {
    CalraRel.classLoaded("fido.d");
  }

  /**
   * Shared handle, non-null only between an openStore call and the matching closeStore.
   */
  private static RecordStore store=null;
  private static int[] recordLengths=null;
  /**
   * Set by the constructor when fewer than eight records exist; only the static reset routines set
   * it back to false.
   */
  public static boolean needsReset=false;
  /**
   * Forty-eight zero bytes that appendRecord copies as the initial content of each new record.
   */
  private static byte[] blankBuffer={0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
                                     0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
                                     0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
                                     0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00
  };

   /**
   * Creador de la clase
   */
  public RecordStorage(int flavor) 
  {
    // Record count below which needsReset is raised.
    final byte MINRECORDSAMOUNT=8;

    try {
	// openStore passes true as the create flag, so a store that does not exist yet is created here
	// with zero records, which triggers needsReset.
	if(store==null ) openStore();
	//le pido el numero de records: si son menos de los esperados, marco que hay que reiniciarlos
	if(store.getNumRecords()<MINRECORDSAMOUNT) needsReset=true;
       closeStore(); 
    } catch (RecordStoreNotOpenException e){
     e.printStackTrace();
    }
    catch(RecordStoreException e) {e.printStackTrace(); }
  }
  
  /**
   *Se fija si hay un store abierto, y si no es así, lo crea
   *
   */
  private static void openStore()
  { 
   // The guard keeps a store that is already open from being opened a second time.
   if(store==null){
    try {
         //Abro el store
         store = CalraRel.openRecordStore("11363",true,"fido.d");
       }
       catch (RecordStoreFullException e) {e.printStackTrace();}
       catch (RecordStoreNotFoundException e) {e.printStackTrace();}
       catch(RecordStoreException e) {e.printStackTrace();}
                 
   }
  }
  
  private static void closeStore(){
      if (store!=null){
       try{
	 //Si puedo lo cierro, y listo
         store.closeRecordStore();  
	}catch(RecordStoreNotOpenException e) {e.printStackTrace();}
          catch(RecordStoreException e) {e.printStackTrace();}
	
	// Cleared even when closing threw, so the next operation opens the store again.
	store=null;
	
      }    	
  }

  
  
  /**
   *Agrega un record nuevo con campos vacíos
   *
  * @param type: si es 2, el largo del record se triplica
  * @param element: largo del record a agregar
  */
  public static void appendRecord(byte type,byte element){

	if(store==null) openStore();
	try {
           // Record length in bytes, e.g. type 2 with element 5 gives 15, which matches five
           // colors at three bytes each in saveColors.
           int realElement=element;
	 
	   
	   // Any type other than 2 keeps the length equal to element.
	   if(type==2){
	      realElement=3*element;
	   }
	  
         //guardo un record con lo necesario...
         store.addRecord(blankBuffer,0,realElement);

        } catch (RecordStoreNotOpenException e){
         e.printStackTrace();
        } catch(RecordStoreFullException e) {
         e.printStackTrace();
          }catch(RecordStoreException e){
           e.printStackTrace();
       }
    
    // Runs outside the try, so the store is closed even when adding fails.
    closeStore();
	
 store=null;
  }

  public static void saveFlags(byte element, boolean[] data){
    int dataLength=data.length;
    byte[]realData=new byte[dataLength];
    int index;
   
    //convierto a binario
    for (index=0;index<dataLength;index++){
      // Any flag maps to 1 or 0; loadFlags treats only byte 1 as true.
      if (data[index]==true) realData[index]=1; 	
       else realData[index]=0;
     }

    try{
      if (store==null)openStore();
        // Flags always go to record 1, whatever element holds; the record must already exist or
        // InvalidRecordIDException is printed.
        store.setRecord(1,realData,0,dataLength);
      closeStore();
     } catch(RecordStoreNotOpenException err) {err.printStackTrace();}
       catch(InvalidRecordIDException rse2) {rse2.printStackTrace();}
       catch(RecordStoreFullException rse3) {rse3.printStackTrace();}
       catch(RecordStoreException rse4) {rse4.printStackTrace() ;}

  }

  /**
   * element is used directly as the record id, and setRecord replaces that record's whole content
   * with data.
   */
  public static void saveBytes(byte element, byte[] data){
       
    int dataLength=data.length;
    
    
    try{
      if (store==null)openStore();
        
      //guardo el record
      store.setRecord(element,data,0,dataLength);
      closeStore();
      } catch(RecordStoreNotOpenException err) {err.printStackTrace();}
       catch(InvalidRecordIDException rse2) {rse2.printStackTrace();}
       catch(RecordStoreFullException rse3) {rse3.printStackTrace();}
       catch(RecordStoreException rse4) {rse4.printStackTrace() ;}
  }

  public static void saveColors(byte element,int[] colors){
    int byteIndex;
    byte[] colorArray;

    
     //recibo un vector de colores de largo variable
     int dataLength=colors.length;
     int intData;
     byte[] realData;

     //cada color ocupa tres bytes en el record
     recordLengths=new int[dataLength];
      // Three bytes per color, e.g. 4 colors need 12 bytes.
      realData=new byte[dataLength*3];

    
    for (int index=0;index<dataLength;index++){
        
     //recorro la matriz
       
        intData=colors[index];
	//convierto a bytes, rojo primero
	byte byteRed=(byte)((intData>>16)&0xFF);
	// Example: 0x12AB34 gives red 0x12, green 0xAB, blue 0x34; bits above 24 are dropped.
	byte byteGreen=(byte)((intData>>8)&0xFF);
	byte byteBlue=(byte)(intData&0xFF);
	byte[] realColor={byteRed,byteGreen,byteBlue};
	
	
	int byteCounter=0;

	colorArray=realColor;

	//los coloco en el record
          for (byteIndex=index*3;byteIndex<(index+1)*3;byteIndex++){
            // The inner loop runs exactly three times, filling slots index*3 to index*3+2 from
            // realColor.
            if(byteCounter<colorArray.length)
			realData[byteIndex]=realColor[byteCounter];
			else {CalraRel.out.println();
				recordLengths[index]=colorArray.length;
				break;
			}
            byteCounter=byteCounter+1;
           }



     }
     try{
        if (store==null)openStore();
        
        // Colors always go to record 3, whatever element holds.
        store.setRecord(3,realData,0,realData.length);
        closeStore();
        
     } catch(RecordStoreNotOpenException err) {err.printStackTrace();}
      catch(InvalidRecordIDException rse2){rse2.printStackTrace();}
      catch(RecordStoreFullException rse3) {rse3.printStackTrace();}
      catch(RecordStoreException rse4) {rse4.printStackTrace() ;}
  }

 public static boolean [] loadFlags(int element, int dataTotal){
   
    // Entries beyond the stored record's length, or every entry if reading fails, stay false.
    boolean []boolData=new boolean[dataTotal];
    int index;

   try {
       if(store==null)openStore();
     
     // Flags are always read from record 1, whatever element holds.
     byte []realData=store.getRecord(1);

    //paso los bytes a booleanos
    for(index=0;index<realData.length;index++){
      if( realData[index]==(byte)1) 
        boolData[index]=true;
      else boolData[index]=false;
     }
    closeStore();
    }catch(RecordStoreNotOpenException error) {error.printStackTrace();}
     catch(InvalidRecordIDException rse2){rse2.printStackTrace();}
     catch(RecordStoreException rse3){rse3.printStackTrace();}
     
    return boolData;
 }


 public static byte [] loadBytes(int element,int dataType){
   byte[] realData=null ;

   try {
      if(store==null)openStore();
      // realData stays null if the store cannot be read or the id is invalid.
      realData=store.getRecord(element);
      closeStore();
       }catch(RecordStoreNotOpenException error) {error.printStackTrace();}
       catch(InvalidRecordIDException rse2){rse2.printStackTrace();}
       catch(RecordStoreException rse3){rse3.printStackTrace();}
    
 
  return realData;
 }
 
 public static int[] loadColors(int element, int colorLength){
    int index=0;

    int[] colors=new int[colorLength];
    byte[] realData=null ;
    
    try {
       if(store==null)openStore();
       //recupero el valor a partir de los datos
       realData=store.getRecord(3);
       
       //calculo los colores
       index=0;
       
       // Reads colorLength RGB triples from offset 0, so the record needs at least 3 * colorLength
       // bytes.
       for (int componentIndex=0;componentIndex<colorLength;componentIndex++){
	int red=realData[index];
	int green=realData[index+1];
	int blue=realData[index+2];
	
	//paso los bytes a valores sin signo
	if (red<0)red=red+256;
	// Java bytes are signed: stored 0xAB reads as -85, and -85 + 256 gives 171.
	if (green<0)green=green+256;
	if (blue<0)blue=blue+256;
	
	// Rebuilds the packed 0xRRGGBB value, the reverse of the split in saveColors.
	colors[componentIndex]=(red<<16)|(green<<8)|blue;
	index=index+3;
	
       }

    closeStore();
    }catch(RecordStoreNotOpenException error) {error.printStackTrace();}
      catch(InvalidRecordIDException rse2){rse2.printStackTrace();}
      catch(RecordStoreException rse3){rse3.printStackTrace();}
    
    return colors;
 }

  /**
   * Puts every static field back to its initial value, including a fresh zero buffer.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("fido.d");
    blankBuffer=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
                           0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
                           0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
                           0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    store=null;
    needsReset=false;
    recordLengths=null;
  }

  /**
   * Resets the same state as the routine above but keeps the current blankBuffer.
   */
  public static void staticSuperCleaningRoutine() {
    store=null;
    needsReset=false;
    recordLengths=null;
  }

}
