package fido;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import calrarel.CalraRel;

public final class WordDictionary {
  public byte[][] words;

  static {
    CalraRel.classLoaded("fido.e");
  }

  /**
   * needsReset is not used. A missing resource leaves resourceStream null and fails at the first
   * read, reported as an IOException or a RuntimeException.
   */
  public WordDictionary(String resName, boolean needsReset){
  
  
    DataInputStream dataInputStream;
    //levanto el diccionario
      InputStream resourceStream;
      try {resourceStream=CalraRel.getResourceAsStream(getClass(),resName,"fido.e"); 
        } catch(RuntimeException err) {resourceStream=null;}
         

             
         try {  
         int toRead=0;

         // Only the first 7000 bytes of the resource are read; longer text is cut off.
         byte[] wordBox=new byte[7000];
         dataInputStream= new DataInputStream(resourceStream);
	 
	 int next;
	 do {
	   // read returns -1 at end of stream, which is added to toRead before the loop ends, so
	   // toRead is one less than the bytes read.
	   next=dataInputStream.read(wordBox,toRead,wordBox.length-toRead);
	  toRead=toRead+next;
	  
          
        } while( next!=-1 && toRead<=(wordBox.length-1));
         
         dataInputStream.close();
         
         // tengo todo el texto me lo guardo y paso a cortar las palabras
         words=new byte[81][];
         
         //tengo todo el texto en wordbox
         
         try {
         // At most 81 words fit; more raise ArrayIndexOutOfBoundsException, caught here, leaving
         // the words filled so far.
         splitWords(wordBox,toRead);

         }catch (RuntimeException err){
	 CalraRel.out.println("error creando diccionario");
          }
        }catch (IOException err){CalraRel.out.println("error en obtenerdatos");}

    
  }
  
  
  
  /**
   * The letter 'e' is the separator, so stored words cannot contain it; two 'e' in a row end the
   * list. For "abeCDee" the words are "ab" and "CD".
   */
  private final void splitWords(byte[]split_array,int len){
  // debo obtener las palabras, separadas por 'e'
  int start=0;
  int end=0;
  int counter=0;
  
   for(int index=0; index<len ;){
       
      
       if (split_array[index]=='e' ){
         end=index;
         int letter=0;
	 
         //guardo la palabra en el vector
	byte[] holder=new byte[end-start];
      
        	for (letter=0;letter<holder.length;letter++){
	    //paso a las palabras la letra
	    holder[letter]=split_array[start+letter];
	    
	   }
	  
	 //agrego la palabra al diccionario
	 words[counter]=holder;
	  
	  counter=counter+1;
 
         index=index+1; 
         //indice dentro de la palabra
         start=index;
         
           //marca de fin: corto el recorrido
           if(split_array[index]=='e'){
	    
	     index=split_array.length;
           }
         
         }
         else index=index+1;      
   }
  
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("fido.e");
  }

  public static void staticSuperCleaningRoutine() {}
  
}
