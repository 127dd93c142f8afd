import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Z0 extends MIDlet
{

	//variáveis que referência a midlet
	public static Z0 midlet_instance;
	public static cGame midlet_gameInstance = null;
	public static Display midlet_display = null;
	
	
	//inicialização
	public void initOnce()
	{
			if (initialized)
				return;
			initialized = true;
			
			//executa o gc antes de todas as alocações
			System.gc();
			
			validateDemoLicense();
		
			midlet_instance = this;
	}
	
	
	 public void startApp()
	{
				initOnce();
			
			if (midlet_display == null)
			midlet_display = Display.getDisplay(this) ;
	
			//novo jogo ou restaurar
			if (midlet_gameInstance == null)
			{
				midlet_gameInstance = new cGame( );
				midlet_display.setCurrent(midlet_gameInstance);
				new Thread(midlet_gameInstance).start();
			}
			else
			{
				// the canvas may still be current: setting it again would hide it once more
				if (midlet_display.getCurrent() != midlet_gameInstance)
					midlet_display.setCurrent(midlet_gameInstance);
				cGame.gameResume();
			
		}
	}
	 
	 
	 public void pauseApp()
	{
	cGame.gamePause();
	}
	 public void destroyApp(boolean unconditional) 
			{
					//garantir que temos um objeto de jogo
			if (midlet_gameInstance != null)
			{
				//salvar o jogo
				cGame.SaveLoadRecord(true);
	
				//terminar o jogo
				cGame.gameDestroy();
				midlet_gameInstance = null;
			}
			
			//sinalizar que a MIDlet foi destruida com sucesso
			notifyDestroyed();
	}
	 
	 //Validação compra
	 public static boolean isDemoValidated = false;
	 private void validateDemoLicense()
	 {
		 System.out.println("Validating demo purchase");
		 try {
			 
			 RecordStore rs = RecordStore.openRecordStore("demoLicense", false);
			 
			 if ((rs.getNumRecords() >= 1) && (rs.getRecord(1).length > 0)){
				 System.out.println("Validated purchase!");
				 isDemoValidated = true;
			 }
			 
			 rs.closeRecordStore();
			 
			 
		 } catch (Exception e) {
			 System.out.println("error " + e);
		 }
	 }
	 
	 private boolean initialized = false; // veirifica inicialização do jogo.
	
}
