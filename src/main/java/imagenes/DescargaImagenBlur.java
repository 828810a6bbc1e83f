package imagenes;

import activities.menuLateral.BaseAppActivity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import elbeTia.Enumerados;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Same load as DescargaImagen, then blurs the result. The blurred image is what is shown and
 * cached; the disk keeps the downloaded image unblurred under the same name n, as DescargaImagen
 * does.
 */
public class DescargaImagenBlur extends AsyncTask<Integer, Integer, Bitmap> {

	private int tipoDescarga = 1;
	private int ancho;
	private int alto;
	private String url;
	public Activity a;
	private String RUTAIMAGENES = "sdcard/SpotLinker/";
	public String imagen = "S/F";
	private int tipoImagen = 1;
	
	//Caché en memoria de las imágenes desenfocadas
	private HashMap<String, Bitmap> cache;
	
	private final WeakReference<ImageView> imageViewReference;
	
	/**
	 * Separate from DescargaImagen.AsyncDrawable2; a view holding one kind is not seen by the
	 * other class's cancelarDuplicadoLoad.
	 */
	public static class AsyncDrawable2 extends BitmapDrawable {
	    private final WeakReference<DescargaImagenBlur> bitmapWorkerTaskReference;

	    public AsyncDrawable2(Resources res, Bitmap bitmap, DescargaImagenBlur bitmapWorkerTask) {
	        super(res, bitmap);
	        bitmapWorkerTaskReference = new WeakReference<DescargaImagenBlur>(bitmapWorkerTask);
	    }

	    public DescargaImagenBlur getBitmapWorkerTask() {
	        return bitmapWorkerTaskReference.get();
	    }
	}
	
	public DescargaImagenBlur(ImageView imageView, Activity a, int ancho, int alto, int tipoDescarga, String nombreImagen, int tipoImagen,
			String url, HashMap<String, Bitmap> cache){
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.a = a;
		this.alto = alto;
		this.ancho = ancho;
		this.tipoDescarga = tipoDescarga;
		this.imagen = nombreImagen;
		this.tipoImagen = tipoImagen;
		this.url = url;
		this.cache = cache;
	}
	
	/**
	 * Leaves url null, so this form suits only download types that never read url.
	 */
	public DescargaImagenBlur(ImageView imageView, Activity a, int ancho, int alto, int tipoDescarga, String nombreImagen, int tipoImagen,
			HashMap<String, Bitmap> cache){
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.a = a;
		this.alto = alto;
		this.ancho = ancho;
		this.tipoDescarga = tipoDescarga;
		this.imagen = nombreImagen;
		this.tipoImagen = tipoImagen;
		this.cache = cache;
	}


	protected Bitmap doInBackground(Integer... params) {
		Bitmap imagenSala = null;
		 
		 // Disk names keep "%20" for spaces, and load and save both use n. E.g. "foto 1.jpg" with
		 // PEQUENA becomes "foto%201-peq.jpg".
		 String pNombreImagen = imagen.replace(" ", "%20");
		 String n = pNombreImagen;
		 
		 if(tipoImagen == Enumerados.TamImagen.PEQUENA.valor || tipoImagen == Enumerados.TamImagen.COMENTARIOPEQ.valor){
			 n = pNombreImagen.replace(".jpg", "-peq.jpg");
		 }
		 else if(tipoImagen == Enumerados.TamImagen.COMENTARIOMED.valor){
			 n = pNombreImagen.replace(".jpg", "-med.jpg");
		 }
		 
		 	
		 //Primero comprueba si la imagen existe en el directorio SpotLinker
		 File file = new File(RUTAIMAGENES + n);
		 boolean existeImagen = file.exists();
		 
		 //Si existe, la carga de disco
		 boolean deDisco = false;
		 if(existeImagen){
			 imagenSala = cargarImagenDeDisco(n);
			 deDisco = imagenSala != null;
		 }
		 
		 //Si no, se descarga de la red
		 if(imagenSala == null){
			 try {			 
				 // params[0] is read only for DESCARGAID. An unknown tipoDescarga leaves
				 // imagenSala null, so nothing is blurred or saved.
				 if(tipoDescarga == Enumerados.TipoDescargaImagen.DESCARGAID.valor){
					 imagenSala = UsosBitmap.CargarBitmapId(a.getResources(), params[0], ancho, alto);
				 }
				 else if(tipoDescarga == Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor){
					 imagenSala = UsosBitmap.CargarBitmapURL(imagen, ancho, alto, tipoImagen, a);
				 }
				 else if(tipoDescarga == Enumerados.TipoDescargaImagen.DESCARGAURL.valor){
					 imagenSala = UsosBitmap.CargarBitmapURL(ancho, alto, tipoImagen, url);
				 } 			 
			 } catch (Exception e) {
				 e.printStackTrace();
			 }				 
		 }
		 
		 // Runs for disk hits as well as downloads; the file on disk is never blurred, so each
		 // load blurs it once. Unlike DescargaImagen, the cache is filled on both paths.
		 if(imagenSala != null){
			 Bitmap blurBitmap = null;
			 				     
			 try {
				 // a must be a BaseAppActivity to supply the RenderScript; otherwise the cast
				 // fails, is caught, and blurBitmap stays null.
				 BaseAppActivity app = (BaseAppActivity)a;
				 // copy with true gives a mutable copy for the blur to work on, leaving imagenSala
				 // as decoded.
				 blurBitmap = BlurUtil.blur(app.getRenderScript(), a, imagenSala.copy(imagenSala.getConfig(), true), 5, 1);
			 }
			 catch(Exception ex){
				 ex.printStackTrace();
			 }
			 
			 if(cache != null)	 
				 cache.put(imagen, blurBitmap);		
			 
			 // Only a download is saved, and unblurred, so the file read next time is not blurred
			 // again.
			 if(!deDisco)		 
				 GuardarImagenEnMemoria(imagenSala, n, this.ancho, this.alto);			 

			 // Once loading succeeds, only the blurred bitmap is returned, never the unblurred
			 // one.
			 return blurBitmap;
		 }		
		 
		 // Reached only when both disk and download gave nothing, so this returns null.
		 return imagenSala;
	 }
	 
	 protected void onPostExecute(Bitmap result) {
	        // A cancelled task never sets its image, so it cannot overwrite a newer load for the
	        // same view.
	        if (isCancelled()) {
	            result = null;
	        }

	        if (imageViewReference != null && result != null) {
	            final ImageView imageView = imageViewReference.get();
	            if(imageView != null){
	                imageView.setImageBitmap(result);
	            }
	        }
	    }
	 
	 /*Cancela la carga en curso del ImageView si es de otra imagen
	  * True: no había carga o se ha cancelado
	  * False: ya se está cargando la misma imagen
	  * */
	 public static boolean cancelarDuplicadoLoad(String nombre, ImageView imageView)
	 {
	     final DescargaImagenBlur bitmapWorkerTask = getBitmapWorkerTask(imageView);

	     boolean resultado = true;
	     if (bitmapWorkerTask != null) {
	         String img = bitmapWorkerTask.imagen;
	         // Null-safe comparison; two null names count as the same image.
	         if (!(img == null ? nombre == null : img.equals(nombre))) {
	             // Cancel previous task
	             bitmapWorkerTask.cancel(true);
	         } else {
	             // The same work is already in progress
	             resultado = false;
	         }
	     }
	     // No task associated with the ImageView, or an existing task was
	     // canceled
	     return resultado;
	 }
	 
	 /**
	  * THREAD_POOL_EXECUTOR lets this run in parallel with other tasks instead of queueing behind
	  * them.
	  */
	 private void blur2(Bitmap bitmap){
		 new BlurTask(bitmap).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR );
	 }
	 
	  /**
	   * Inner, not static: it reads the outer task's a and imageViewReference and keeps that task
	   * reachable while it runs.
	   */
	  public class BlurTask extends AsyncTask<Void, Void, Bitmap> {

	        /**
	         * The Bitmap to blur.
	         */
	        private Bitmap bitmap;

	        /**
	         * The amount of blur to be applied.
	         */
	        private int radio = 50;

	        /**
	         * The algorithm to be used to blur the bitmap.
	         */
	        private int algoritmo = 1;

	        public BlurTask(Bitmap bitmap) {
	            this.bitmap = bitmap;
	        }

	        @Override
	        protected Bitmap doInBackground(Void... voids) {
	            Bitmap blurredBitmap = null;
	            
	            try {
	            	// Same rule as the main blur: a must be a BaseAppActivity, and any failure
	            	// returns null.
	            	BaseAppActivity app = (BaseAppActivity)a;
	            	blurredBitmap = BlurUtil.blur(app.getRenderScript(), a, bitmap.copy(bitmap.getConfig(), true), radio, algoritmo);
	            } catch(Exception ex){
	            	ex.printStackTrace();
	            }	      
	            
	            return blurredBitmap;
	        }

	        @Override
	        protected void onPostExecute(Bitmap result) {
	        	// A null result or a cancelled task leaves the view unchanged.
	        	if(result != null){
		        	if (isCancelled()) {
		                result = null;
		            }
		            if (imageViewReference != null && result != null) {
		                final ImageView imageView = imageViewReference.get();
		                if(imageView != null){
		                    imageView.setImageBitmap(result);
		                }
		            }
	        	}
	        }
	    }

	 
	 private static DescargaImagenBlur getBitmapWorkerTask(ImageView imageView) {
		    if (imageView != null) {
		        Drawable drawable = imageView.getDrawable();
		        if (drawable instanceof AsyncDrawable2) {
		            AsyncDrawable2 asyncDrawable = (AsyncDrawable2) drawable;
		            return asyncDrawable.getBitmapWorkerTask();
		        }
		    }
		    return null;
		}
	
	
	private Bitmap cargarImagenDeDisco(String nombreImagen)
	{
		Bitmap imagenSala = null;
		try 
        {     
			Log.d("SPOTLINKER", RUTAIMAGENES + nombreImagen);
			FileInputStream is = new FileInputStream(RUTAIMAGENES + nombreImagen);
			imagenSala = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        } 
        catch(Exception ex){
        	ex.printStackTrace();
            Log.v("SPOTLINKER", "Excepcion en CargarImagenDeMemoria para " + nombreImagen + ": ");        	
        }
		
		return imagenSala;
	}
	
	/*Salva la imagen descargads de internet en un fichero*/
	public boolean GuardarImagenEnMemoria(Bitmap imagen, String nombreImagen, int w, int h)
	{
		boolean correcto = false;
		FileOutputStream out = null;
        try 
        {     	
            // FileOutputStream replaces any existing file with this name.
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpotLinker/", nombreImagen);
            out = new FileOutputStream(f);
                        
            Bitmap.CompressFormat formato = dameFormatoImagen(nombreImagen);   
   
    		int width = imagen.getWidth();
    		int height = imagen.getHeight();
    		int newWidth = w;
    		int newHeight = h;
    		// calculate the scale
    		float scaleWidth = ((float) newWidth) / width;
    		float scaleHeight = ((float) newHeight) / height;
    		// createa matrix for the manipulation
    		Matrix matrix = new Matrix();
    		// resize the bit map
    		matrix.postScale(scaleWidth, scaleHeight);   		
    		Bitmap resizedBitmap = Bitmap.createBitmap(imagen, 0, 0, width, height, matrix, true);            
            
            resizedBitmap.compress(formato, 100, out);
            out.close();  
    		correcto = true;
        } 
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
        	if(out != null){
        		try {
        			out.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
		
		return correcto;
	}
	
	private Bitmap.CompressFormat dameFormatoImagen(String nombreImagen){
		Bitmap.CompressFormat formatoImagen = Bitmap.CompressFormat.JPEG;
		
		try 
        {     
			// Only a name with exactly one dot yields an extension. "a.png" gives PNG; "a.b.png"
			// splits in three and stays JPEG.
			String[] datosImagen = nombreImagen.split("\\.");
			
			if(datosImagen.length == 2){
				String extensionImagen = datosImagen[1].toLowerCase();
				if(extensionImagen.equals("jpeg") || extensionImagen.equals("jpg"))
					formatoImagen = Bitmap.CompressFormat.JPEG;
				else if(extensionImagen.equals("png"))
					formatoImagen = Bitmap.CompressFormat.PNG; 				
			}
        } 
        catch(Exception ex){
        	ex.printStackTrace();
            Log.v("SPOTLINKER", "Excepcion al coger la extension de la imagen de " + nombreImagen + ": ");        	
        }
		
		return formatoImagen;
	}
}
