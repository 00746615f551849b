package fido;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import calrarel.CalraRel;

final class SoundPlayer {
  static {
    CalraRel.classLoaded("fido.f");
  }

  private static byte midiCount;
  private static int soundCount;
  private static int totalCount;
  private static String basePath;
  private static String [] midiNames;
  private static String [] soundNames;
  private static byte currentSound=0;
  private static byte currentMidi=0;
  private static boolean midiPlaying;
  private static Player []midiPlayers;
  private static Player []soundPlayers;
  private static boolean[] loopFlags;
  public static boolean playing=true;

    /**
     * The arrays are stored without copying. Midi files are basePath+name+".mid" and effects
     * basePath+name+".amr"; one failure stops creating the rest of that type, leaving later slots
     * null.
     */
    public SoundPlayer(String []midiSet,String []soundSet, boolean []loopSet,String basePathSet){
 	  	
          //seteo los datos de las rutas y nombres
          midiNames=midiSet;
          soundNames=soundSet;
          loopFlags=loopSet;
          basePath=basePathSet;

          //calculos contadores de los vectores
          midiCount=(byte)midiNames.length;
          // The byte cast limits counts to 127 per type.
          soundCount=(byte)soundNames.length;
          //creo un vector de players para cada tipo y calculo el total de sonidos
          midiPlayers=new Player[midiCount];
          soundPlayers=new Player[soundCount];
          totalCount=midiCount+soundCount;
	  
	   //creo los midis
          try {
              for (int index=0;index<midiPlayers.length;index++){
                midiPlayers[index] = Manager.createPlayer(CalraRel.getResourceAsStream(getClass(),basePath+midiNames[index]+".mid","fido.f"), "audio/midi");
                midiPlayers[index].realize();
		midiPlayers[index].prefetch();
              }
              currentMidi=0;
            } catch (MediaException me){
              CalraRel.out.println("problemas creando midis");
              CalraRel.out.println("media error: "+me);
            } catch (Exception e){CalraRel.out.println("exception error : "+e);}
            
            
             //creo los sonidos
          try {
              for (int index=0;index<soundPlayers.length;index++){
                 soundPlayers[index]= Manager.createPlayer(CalraRel.getResourceAsStream(getClass(),basePath+soundNames[index]+".amr","fido.f"), "audio/amr");
                soundPlayers[index].realize();
                soundPlayers[index].prefetch();

              }
	      currentSound=0;

            }catch(MediaException me2){
                CalraRel.out.println("problemas creando sonidos");
                CalraRel.out.println("media error: "+me2);
            }catch(Exception e) {CalraRel.out.println("exception error : "+e);}

    }

 
 /**
  * Song ids 0..midiCount-1 are midis and the rest are effects offset by midiCount; 100 stops all.
  * With 3 midis, song 4 plays effect 1.
  */
 public final static void play(byte song,int forever) {
   boolean switchLoop=true;
     
   
   if (song==100) {stopPlayers();return;}
   
   //si es negativo o se pasa del total no lo toco
   if (song<0 || song>=totalCount) return;
   //si no tengo que tocarlo
   if (PMIDlet.enabled[0]==false) return;
 
	//si es menor que la cantidad de midis es un midi, si no es un efecto
	if(song<midiCount){
            // Never true inside this branch, since song is already below midiCount.
            if(song>midiCount-1) {
                playSound(song);
                return;
            }
	     if (forever==0) switchLoop=false;
	     
	      //si no lo tengo que tirar
	      if (PMIDlet.enabled[0]==false) return;
	      try {
	       
	      
               //paro lo que esté sonando
               if(midiPlaying || soundPlayers[currentSound].getState()!=Player.STARTED){
                midiPlayers[currentMidi].stop();
               }
               else{
               soundPlayers[currentSound].stop();}
		midiPlayers[song].setMediaTime(0);
		//con forever en 0 queda en loop infinito
		midiPlayers[song].setLoopCount(switchLoop ? 1:-1);
		
		midiPlayers[song].start();
	        playing=true;
		currentMidi=(byte)song;
		midiPlaying=true;

               }catch(MediaException e){}
                catch(Exception e){CalraRel.out.println("error de midi"+e);}
	}
	else {
	//si es efecto de sonido calculo el numero de vector
            
	    song=(byte)(song-midiCount);
         
	  
	    //primero me fijo si no lo tengo que tirar
	    playSound(song);
	}
     
      
  }
 
  /**
   * Plays once.
   */
  public final static void play(byte song){
    play(song,1);
  }
  
  private static void playSound(byte song){
    byte realSong=song;
    
    if(PMIDlet.enabled[0]==false) return;
      try {
	   // A new effect interrupts only when it is flagged as looping or the current effect has
	   // ended; otherwise the call is dropped.
	   if(loopFlags[realSong]||(soundPlayers[currentSound].getState()!=Player.STARTED)){
             stopPlayers();
             soundPlayers[currentSound].stop();
             soundPlayers[realSong].setMediaTime(0);
	     soundPlayers[realSong].start();
	     CalraRel.out.println("tirando efecto "+song);
	     currentSound=realSong;
	     
	     midiPlaying=false;
	    }
          }catch(Exception e){CalraRel.out.println("error de sonido"+e);}
  }
  
  public final static void stop2(){
    stopPlayers();
    
  }

  /**
   * A null player throws NullPointerException, which is not caught here.
   */
  private static void stopPlayers(){
   try{ 
    midiPlayers[currentMidi].stop();
    soundPlayers[currentSound].stop();
    playing=false;
   }catch (MediaException e)
   {
     }
     }



  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("fido.f");
    currentSound=0;
    currentMidi=0;
    playing=true;
    }

    public static void staticSuperCleaningRoutine() {
      midiCount=0;
      soundCount=0;
      totalCount=0;
      basePath=null;
      midiNames=null;
      soundNames=null;
      currentSound=0;
      currentMidi=0;
      midiPlaying=false;
      midiPlayers=null;
      soundPlayers=null;
      playing=false;
      loopFlags=null;
    }


}
