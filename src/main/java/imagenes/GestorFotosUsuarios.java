package imagenes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Keeps one shared instance and a local file cache of user and comment images. The cache file name
 * is the requested name with spaces encoded, so one name maps to one file whatever size was asked
 * for.
 */
public class GestorFotosUsuarios {
	/**
	 * No leading slash, so File resolves this and RUTA_CARPETA against the process working
	 * directory. RUTA_DESCARGA is absolute.
	 */
	public final static String rutaImagenes = "sdcard/SpotLinker/";
	private static File file;
	private static Activity actividad;
	private static GestorFotosUsuarios gfu=null;
	public static String RUTA_DESCARGA = "/sdcard/SpotLinker/Cache/";
	public static String RUTA_CARPETA = "sdcard/SpotLinker/Cache/";
	public static String RUTA_RELATIVA = "/SpotLinker/Cache/";
	
	/**
	 * "S/F" marks an image with no file: the getImagen methods never try a download for it.
	 */
	private String imagen="S/F";
	private Bitmap imagenResult=null;
	private ImageView view = null;
	private String imagenURL="S/F";
	private Bitmap imagenResultURL=null;
	private ImageView viewURL = null;
	/**
	 * Sizes come from Enumerados.TamImagen; getImagenThread picks the loader by its tipo argument.
	 */
	private int tipoFoto= Enumerados.TamImagen.MEDIANA.valor;
	
	public GestorFotosUsuarios(){}
	public GestorFotosUsuarios(Activity act){
		actividad=act;
	}
	
	/**
	 * actividad is replaced on every call, even when the instance already exists. The folders and
	 * .nomedia files are made only on the first call. Any failure there stops the later steps, but
	 * the instance is still created.
	 */
	public static GestorFotosUsuarios getGestorFotosUsuarios(Activity act){
		actividad=act;
		if (gfu==null) {
			//inicialmente, en la primera llamada se crea el directorio.
			try {
				file = new File(rutaImagenes);
				if (!file.exists()) {
					file.mkdirs();
				}
				
				//Creo la carpeta de las caches
				File f = new File(RUTA_CARPETA);
				if (!f.exists()) {
					f.mkdirs();
				}
				
				//creo el archivo que indica que no se muestre la miniaturas en la galeria
				File nomediaSpotLinker = new File(rutaImagenes+".nomedia");	 
				// createNewFile leaves an existing file alone; the stream below then truncates it
				// to the single byte written.
				nomediaSpotLinker.createNewFile();
				FileOutputStream out = new FileOutputStream(nomediaSpotLinker);
				out.write(0);
				out.flush();
				out.close();
				
				File nomediaCache = new File(RUTA_CARPETA+".nomedia");
				nomediaCache.createNewFile();
				FileOutputStream outCache = new FileOutputStream(nomediaCache);
				outCache.write(0);
				outCache.flush();
				outCache.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("SPOTLINKER","error en nomedia", ex);
			}
			gfu= new GestorFotosUsuarios(act);
		}
		return gfu;
	}
	/**
	 * Creates only the image folder, with no .nomedia files, and does not set actividad. Whichever
	 * overload runs first decides which setup happens.
	 */
	public static GestorFotosUsuarios getGestorFotosUsuarios(){
		if (gfu==null) {
			//inicialmente, en la primera llamada se crea el directorio.
			try {
				file = new File(rutaImagenes);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.v("SPOTLINKER", "Error al crear ruta de imagenes",ex);
			}
			gfu= new GestorFotosUsuarios();
		}
		return gfu;
	}
	

	/**
	 * obtiene una imagen de memoria o, si no esta, la descarga del servidor
	 */
    public Bitmap getImagen(String NombreImagen){
            Bitmap iImagen = null;
            try {
            	// The encoded name is used both for the URL and the local file, so "a b.jpg" is
            	// cached as "a%20b.jpg". A null name throws here, is caught, and gives null.
            	String pNombreImagen=NombreImagen.replace(" ", "%20");
                //Comprobamos si la imagen existe.
                file = new File(rutaImagenes + pNombreImagen);
                if (file.exists()) {
                    //Si existe lo cargamos en un bitmap.
                    iImagen = CargarImagenDeMemoria(pNombreImagen);                    
                } else {
                	if (!pNombreImagen.equals("S/F")){
	                	//miramos si está en la url remota
	                	iImagen = bajarImagenURL(ApplicationState.rutaURL + pNombreImagen);
	                	if (iImagen!=null) {
	                		// Lookup goes through rutaImagenes, but saving writes under the
	                		// external storage directory. A later cache hit needs both to name the
	                		// same folder.
	                		GuardarImagenEnMemoria(iImagen, pNombreImagen, 200, 200);
	                	}
                	}                    
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.v("SPOTLINKER", "Excepcion al cargar la imagen " + NombreImagen + ": ");
            }
            return iImagen;
    }
    /**
     * obtiene una imagen de memoria o, si no esta, la descarga del servidor
     */
    public Bitmap getImagenGrande(String NombreImagen){
        Bitmap iImagen = null;
        try {
        	String pNombreImagen=NombreImagen.replace(" ", "%20");
            //Comprobamos si la imagen existe.
            file = new File(rutaImagenes + pNombreImagen);
            if (file.exists()) {
                //Si existe lo cargamos en un bitmap.
                iImagen = CargarImagenDeMemoria(pNombreImagen);                    
            } else {
            	if (!pNombreImagen.equals("S/F")){
                	//miramos si está en la url remota
                	iImagen = bajarImagenURL(ApplicationState.rutaURL + pNombreImagen);
                	// Shares its file name with getImagen. Whichever size was saved first is what
                	// later calls load from disk.
                	if (iImagen!=null) {
                		//guardo la imagen con una dimension algo superior
                		GuardarImagenEnMemoria(iImagen, pNombreImagen, 400, 400);
                	}
            	}                    
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v("SPOTLINKER", "Excepcion al cargar la imagen " + NombreImagen + ": ");
        }
        return iImagen;
    }
    
    /**
     * obtiene una imagen de comentario de memoria o, si no esta, la descarga del servidor
     */
    public Bitmap getImagenComentario(String NombreImagen){
        Bitmap iImagen = null;
        try {
        	String pNombreImagen=NombreImagen.replace(" ", "%20");
            //Comprobamos si la imagen existe.
            file = new File(rutaImagenes + pNombreImagen);
            if (file.exists()) {
                //Si existe lo cargamos en un bitmap.
                iImagen = CargarImagenDeMemoria(pNombreImagen);                    
            } else {
            	if (!pNombreImagen.equals("S/F")){
                	//miramos si está en la url remota
                	iImagen = bajarImagenURL(ApplicationState.rutaURLComentarios + pNombreImagen);
                	if (iImagen!=null) {
                		//guardo la imagen con una dimension algo superior
                		GuardarImagenEnMemoria(iImagen, pNombreImagen, 400, 400);
                	}
            	}                    
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v("SPOTLINKER", "Excepcion al cargar la imagen " + NombreImagen + ": ");
        }
        return iImagen;
    }
    
    /**
     * obtiene la version pequena de una imagen de comentario de memoria o del servidor
     */
    public Bitmap getImagenComentarioPeq(String NombreImagen){
        Bitmap iImagen = null;
        try {
        	// Only a lowercase ".jpg" is rewritten, and every occurrence is, so "a b.jpg" becomes
        	// "a%20b-peq.jpg". Other extensions keep the full-size name and share its cached file.
        	String pNombreImagen=NombreImagen.replace(".jpg", "-peq.jpg").replace(" ", "%20");
            //Comprobamos si la imagen existe.
            file = new File(rutaImagenes + pNombreImagen);
            if (file.exists()) {
                //Si existe lo cargamos en un bitmap.
                iImagen = CargarImagenDeMemoria(pNombreImagen);                    
            } else {
            	if (!pNombreImagen.equals("S/F")){
                	//miramos si está en la url remota
                	iImagen = bajarImagenURL(ApplicationState.rutaURLComentarios + pNombreImagen);
                	if (iImagen!=null) {
                		GuardarImagenEnMemoria(iImagen, pNombreImagen, 100, 100);
                	}
            	}                    
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v("SPOTLINKER", "Excepcion al cargar la imagen " + NombreImagen + ": ");
        }
        return iImagen;
    }
    
    /**
     * obtiene la version pequena de una imagen de memoria o del servidor
     */
    public Bitmap getImagenPeq(String NombreImagen, Activity act){
        Bitmap iImagen = null;
        try {
        	String pNombreImagen=NombreImagen.replace(".jpg", "-peq.jpg").replace(" ", "%20");
            //Comprobamos si la imagen existe.
            file = new File(rutaImagenes + pNombreImagen);
            if (file.exists()) {
                //Si existe lo cargamos en un bitmap.
                iImagen = CargarImagenDeMemoria(pNombreImagen);                    
            } else {
            	if (!pNombreImagen.equals("S/F")){
                	//miramos si está en la url remota
                	iImagen = bajarImagenURL(ApplicationState.rutaURL + pNombreImagen);
                	if (iImagen!=null) {
                		GuardarImagenEnMemoria(iImagen, pNombreImagen, 100, 100);
                	}
            	}                    
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v("SPOTLINKER", "Excepcion al cargar la imagen " + NombreImagen + ": ");
        }
        return iImagen;
    }
    
    /**
     * obtiene una imagen en modo hilo
     */
    public Bitmap getImagenThread(String NombreImagen,ImageView viewI, Activity act, int pos, int tipo){
    	// The bitmap reaches the caller only through viewI. The return value is whatever an
    	// earlier run left in imagenResult. These fields live on the shared instance, so each call
    	// overwrites the last.
    	try {
    		String pNombreImagen=NombreImagen.replace(" ", "%20");
    		  imagen=pNombreImagen;
    		  actividad=act;
    		  this.tipoFoto = tipo;
    		  view=viewI;
    		  Thread thread =  new Thread(new Runnable() {
    			  public void run() {
    				  cargarImagenEnVista(pNombreImagen, tipo, viewI, act);
    			  }
    		  });
    		  thread.start();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return imagenResult;        
    }
    
    /**
     * obtiene una imagen de la url pasada por parametro en modo hilo
     */
    public Bitmap getImagenURLThread(String pNombreImagen,ImageView viewI, Activity act, int pos){
    	imagenURL=pNombreImagen;
		  actividad=act;
		  viewURL=viewI;
		  Thread thread =  new Thread(new Runnable() {
			  public void run() {
				  cargarImagenURLEnVista(pNombreImagen, viewI, act);
			  }
		  });
		  thread.start();
		return imagenResultURL;        
   }
    

    /**
     * Loads the image on the calling worker thread and then posts only the view update to the UI
     * thread. The arguments are the values of the call, not the shared fields.
     */
    private void cargarImagenEnVista(String nombre, int tipo, final ImageView v, Activity act) {
        try {
            Bitmap resultado;
            synchronized (this) {
                // For an unknown tipo no loader runs, and the earlier imagenResult is shown on
                // the view again.
                resultado = imagenResult;
                if (tipo== Enumerados.TamImagen.MEDIANA.valor){
                    resultado=getImagen(nombre);
                } else if (tipo==Enumerados.TamImagen.PEQUENA.valor){
                    resultado=getImagenPeq(nombre,act);
                } else if (tipo== Enumerados.TamImagen.COMENTARIO.valor){
                    resultado=getImagenComentario(nombre);
                } else if (tipo==Enumerados.TamImagen.COMENTARIOPEQ.valor){
                    resultado=getImagenComentarioPeq(nombre);
                }
                imagenResult=resultado;
            }
            final Bitmap bmp=resultado;
            act.runOnUiThread(new Runnable() {
                public void run() {
                    if(bmp!=null){
                        v.setImageBitmap(bmp);
                    }
                    // Runs even when nothing was loaded, so the view keeps its previous
                    // content.
                    v.invalidate();
                }
            });
        } catch (Exception x) {
        }
    }
    
    private void cargarImagenURLEnVista(String nombre, final ImageView v, final Activity act) {
        try {
            final Bitmap bmp;
            synchronized (this) {
                bmp=getImagenURL(nombre);
                imagenResultURL=bmp;
            }
            act.runOnUiThread(new Runnable() {
                public void run() {
                    if(bmp!=null){
                        v.setImageBitmap(bmp);
                    } else {
                        // When the download fails, the view shows the default avatar instead of
                        // its old image.
                        v.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_avatar_usuario));
                    }
                    v.invalidate();
                }
            });
        } catch (Exception x) {
        }
    }
    
    /**
     * obtiene una imagen pasada lo pide de la url
     */
    public Bitmap getImagenURL(String pNombreImagen){
        Bitmap iImagen = null;
        try {
            //Comprobamos si la imagen existe.
            file = new File(rutaImagenes  + pNombreImagen);
            if (file.exists()) {
                //Si existe lo cargamos en un bitmap.
                iImagen = CargarImagenDeMemoria(pNombreImagen);                    
            } else {
            	if (!pNombreImagen.equals("S/F")){
                	//miramos si está en la url remota
                	iImagen = bajarImagenURL(pNombreImagen);
                	if (iImagen!=null) {
                		//substraigo la parte del nombre que me interesa
                		int i =pNombreImagen.lastIndexOf('/');
                		String img = pNombreImagen.substring(i);
                		//guardo la imagen
                		GuardarImagenEnMemoria(iImagen, img, 200, 200);
                	}
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v("SPOTLINKER", "Excepcion al cargar la imagen " + pNombreImagen + ": ");
        }
        return iImagen;
    }

    /**
     * Introducimos una imagen el memoria del dispositivo con los datos pasados.
     * Devuelve true si ha ido bien.
     */
       public boolean GuardarImagenEnMemoria(Bitmap imagen, String nombreImagen, int w, int h) {
           boolean correcto = false;
           try {
               //Almacenamos la imagen
               File carpeta = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/SpotLinker/");
               File f = new File(carpeta, nombreImagen);
               // Rejects names that resolve outside the folder, such as "../x.jpg". This check
               // runs before the output file is opened.
               if (!estaDentroDeCarpeta(carpeta, f)) {
                   Log.v("SPOTLINKER", "Nombre de imagen no valido: " + nombreImagen);
                   return false;
               }
               FileOutputStream out = new FileOutputStream(f);
               Bitmap.CompressFormat formato = dameFormatoImagen(nombreImagen);
               int width = imagen.getWidth();
               int height = imagen.getHeight();
               int newWidth = w;
               int newHeight = h;
               // calculamos el escalado de la imagen destino
               float scaleWidth = ((float) newWidth) / width;
               float scaleHeight = ((float) newHeight) / height;        
               // para poder manipular la imagen         
               // debemos crear una matriz        
               Matrix matrix = new Matrix();        
               // resize the Bitmap        
               matrix.postScale(scaleWidth, scaleHeight);
               // volvemos a crear la imagen con los nuevos valores       
               Bitmap resizedBitmap = Bitmap.createBitmap(imagen, 0, 0,width, height, matrix,true);    
               // Android ignores the quality value for PNG, so 75 only affects JPEG output.
               resizedBitmap.compress(formato, 75, out);
               out.close();
               correcto = true;
           } catch (Exception ex) {
               ex.printStackTrace();
           }
           return correcto;
       }

       /**
        * obtiene la imagen requerida desde memoria
        * y la devuelve como Bitmap
        */
       private Bitmap CargarImagenDeMemoria(String nombreImagen) {
           Bitmap imagenSala = null;
           try {
           	InputStream is;
				
					File f = new File(rutaImagenes + nombreImagen);
					// The same containment rule as on save, checked against rutaImagenes. A file
					// that is not a decodable image gives null.
					if (!estaDentroDeCarpeta(new File(rutaImagenes), f)) {
						Log.v("SPOTLINKER", "Nombre de imagen no valido: " + nombreImagen);
						return null;
					}
					is=new FileInputStream(f);
				
           	
           imagenSala = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				} 
           } catch (Exception ex) {
           	ex.printStackTrace();
               Log.v("SPOTLINKER", "Excepcion en CargarImagenDeMemoria para " + nombreImagen + ": ");
           }
           return imagenSala;
       }


	/**
	 * Comprueba que el fichero queda dentro de la carpeta indicada
	 */
	private static boolean estaDentroDeCarpeta(File carpeta, File fichero) throws IOException {
		String rutaCarpeta = carpeta.getCanonicalPath();
		String rutaFichero = fichero.getCanonicalPath();
		return rutaFichero.startsWith(rutaCarpeta + File.separator);
	}

	/**
	 * Metodo que convierte la imagen bitmap a un byte[]
	 */
	public static byte[] convertirImagenABytes(Bitmap imagen) {
		byte[] bytesImagen=null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        // PNG is lossless, so quality 0 has no effect. A null bitmap throws, is caught, and
	        // gives null.
	        imagen.compress(Bitmap.CompressFormat.PNG, 0,bos);
	        bytesImagen = bos.toByteArray();
	        bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("SPOTLINKER", "Excepcion en convertirImagenABytes");
		}
        return bytesImagen;  
	}
	
	/**
	 * Convierte un byte[] que tenemos a Bitmap
	 * @return El bimap
	 */
	public static Bitmap convertirBytesAImagen(byte[] bytesImagen) {
		Bitmap mBitmap = null; 
		try {
			 // A null array throws and is caught; bytes that are not an image decode to null.
			 // Either way the result is null.
			 mBitmap = BitmapFactory.decodeByteArray(bytesImagen, 0, bytesImagen.length);   
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("SPOTLINKER", "Excepcion en convertirBytesAImagen");
		}
		return mBitmap;
	}


	/**
	 * A non-success HTTP status or network failure throws IOException and gives null. A malformed
	 * URL leaves myFileUrl null, and the NullPointerException is not caught here, so it reaches
	 * the caller.
	 */
	public static Bitmap bajarImagenURL(String fileUrl) {
	        URL myFileUrl = null;
	        
	        try {
	                myFileUrl= new URL(fileUrl);
	        } catch (MalformedURLException e) {
	                e.printStackTrace();
	        }
	        
	        Bitmap bitmap = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				conn= (HttpURLConnection)myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
			}  catch (IOException e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
	         return bitmap;     
	}

	private Bitmap.CompressFormat dameFormatoImagen(String nombreImagen) {
        Bitmap.CompressFormat formatoImagen = Bitmap.CompressFormat.JPEG;
        try {
            // A name needs exactly one dot to be checked. "a.b.png" or "foto" falls back to JPEG,
            // as does any extension other than png.
            String[] datosImagen = nombreImagen.split("\\.");
            if (datosImagen.length == 2) {
                String extensionImagen = datosImagen[1].toLowerCase();
                if ((extensionImagen.equals("jpeg")) || (extensionImagen.equals("jpg"))) {
                    formatoImagen = Bitmap.CompressFormat.JPEG;
                } else if (extensionImagen.equals("png")) {
                    formatoImagen = Bitmap.CompressFormat.PNG;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v("SPOTLINKER", "Excepcion al coger la extension de la imagen de " + nombreImagen + ": ");
        }
        return formatoImagen;
    }
	
	/**
	 * funcion que borra la cache de fotos de la sd
	 */
	public void borradoCache(){
		try {
			File file = new File(rutaImagenes);
			if (file.exists()) {
				borrarDirectorio(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Funcion para realizar el borrado de una carpeta
	 * @param directorio carpeta a borrar
	 */
	public void borrarDirectorio(File directorio){
		try{
		File[] ficheros  = directorio.listFiles();
		Log.d("SPOTLINKER","cache imagenes tamano:"+ficheros.length);
		// The 40-entry rule applies again inside each subfolder. A subfolder with fewer entries is
		// not emptied, so its delete() below fails and it stays. A non-directory gives null from
		// listFiles, which is caught.
		if (ficheros.length>=40){
			for (int x=0;x<ficheros.length;x++){
				if(ficheros[x].isDirectory()){
					borrarDirectorio(ficheros[x]);
				}
				ficheros[x].delete();
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
