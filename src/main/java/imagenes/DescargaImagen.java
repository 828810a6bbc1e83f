/*
 * Loads one image for an ImageView off the UI thread. doInBackground builds a file name with a
 * size suffix and reads that file from the SpotLinker folder if it exists. Otherwise it gets the
 * image from a resource id or a URL through UsosBitmap, puts it in the shared HashMap cache and
 * writes a rescaled copy to disk. onPostExecute sets the bitmap only if the task was not cancelled
 * and the view still exists. The static cancelarDuplicadoLoad finds the task bound to a view
 * through its AsyncDrawable2 and cancels it when that task loads a different name.
 */
package imagenes;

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

public class DescargaImagen extends AsyncTask<Integer, Integer, Bitmap> {

	private int tipoDescarga = 1;
	private int ancho;
	private int alto;
	private String url;
	public Activity a, context, actividad;
	private String RUTAIMAGENES = "sdcard/SpotLinker/";
	public String imagen = "S/F";
	private int tipoImagen = 1;
	
	//Caché en memoria de las imágenes descargadas
	private HashMap<String, Bitmap> cache;
	
	/**
	 * Held weakly so a running task does not keep the view alive; onPostExecute skips the update
	 * when get() returns null.
	 */
	private final WeakReference<ImageView> imageViewReference;
	
	/**
	 * Placeholder drawable that links a view to its loading task. getBitmapWorkerTask finds it
	 * with instanceof, and it yields null once the task has been collected.
	 */
	public static class AsyncDrawable2 extends BitmapDrawable {
	    private final WeakReference<DescargaImagen> bitmapWorkerTaskReference;

	    public AsyncDrawable2(Resources res, Bitmap bitmap, DescargaImagen bitmapWorkerTask) {
	        super(res, bitmap);
	        bitmapWorkerTaskReference = new WeakReference<DescargaImagen>(bitmapWorkerTask);
	    }

	    public DescargaImagen getBitmapWorkerTask() {
	        return bitmapWorkerTaskReference.get();
	    }
	}
	
	public DescargaImagen(ImageView imageView, Activity a, int ancho, int alto, int tipoDescarga, String nombreImagen, int tipoImagen,
			String url, HashMap<String, Bitmap> cache){
		imageViewReference = new WeakReference<ImageView>(imageView);
		// a, context and actividad all refer to the same Activity.
		this.a = context = actividad = a;
		this.alto = alto;
		this.ancho = ancho;
		this.tipoDescarga = tipoDescarga;
		this.imagen = nombreImagen;
		this.tipoImagen = tipoImagen;
		this.url = url;
		this.cache = cache;
	}
	
	public DescargaImagen(ImageView imageView, Activity a, int ancho, int alto, int tipoDescarga, String nombreImagen, int tipoImagen,
			HashMap<String, Bitmap> cache){
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.a = context = actividad = a;
		this.alto = alto;
		this.ancho = ancho;
		this.tipoDescarga = tipoDescarga;
		this.imagen = nombreImagen;
		this.tipoImagen = tipoImagen;
		this.cache = cache;
	}


	protected Bitmap doInBackground(Integer... params) {
		Bitmap imagenSala = null;
		 
		 // Example: "foto sala.jpg" becomes "foto%20sala.jpg", and with PEQUENA it becomes
		 // "foto%20sala-peq.jpg". Only ".jpg" gets a suffix, so a ".png" name keeps its plain
		 // form.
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
		 // The disk check uses the suffixed name n, so each size is a separate file.
		 boolean existeImagen = file.exists();
		 
		 //Si existe, la carga de disco
		 if(existeImagen){
			 imagenSala = cargarImagenDeDisco(n);
		 }
		 
		 //Si no, se descarga de la red
		 if(imagenSala == null){
			 try {			 
				 if(tipoDescarga == Enumerados.TipoDescargaImagen.DESCARGAID.valor){
					 // params[0] is read only for DESCARGAID. If the task runs without a
					 // parameter, the exception is caught and null is returned.
					 imagenSala = UsosBitmap.CargarBitmapId(a.getResources(), params[0], ancho, alto);
				 }
				 else if(tipoDescarga == Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor){
					 imagenSala = UsosBitmap.CargarBitmapURL(imagen, ancho, alto, tipoImagen, a);
				 }
				 else if(tipoDescarga == Enumerados.TipoDescargaImagen.DESCARGAURL.valor){
					 imagenSala = UsosBitmap.CargarBitmapURL(ancho, alto, tipoImagen, url);
				 } 
				 
				 // Keyed by the original name imagen, not n. If no tipoDescarga matched, a null
				 // value is stored. An exception from a loader skips this step.
				 if(cache != null)	 
					 cache.put(imagen, imagenSala);		
				 
				 // Saved under n, so the next load of the same name and size is read from disk.
				 if(imagenSala != null)		 
					 GuardarImagenEnMemoria(imagenSala, n, this.ancho, this.alto);			 
			 } catch (Exception e) {
				 e.printStackTrace();
			 }				 
		 }
	   
		 return imagenSala;
	 }
	 
	 protected void onPostExecute(Bitmap result) {
	        // A cancelled task leaves the view as it is.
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
	     final DescargaImagen bitmapWorkerTask = getBitmapWorkerTask(imageView);

	     boolean resultado = true;
	     if (bitmapWorkerTask != null) {
	         String img = bitmapWorkerTask.imagen;
	         // Null-safe equality: two null names count as the same image, so the running task is
	         // kept.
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
	  * Returns null for a null view, for any other drawable type, or when the task has been
	  * collected.
	  */
	 private static DescargaImagen getBitmapWorkerTask(ImageView imageView) {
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
			// decodeStream returns null for data it cannot decode, and doInBackground then
			// downloads the image.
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
        try 
        {     	
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpotLinker/", nombreImagen);
            FileOutputStream out = new FileOutputStream(f);
                        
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
            
            // Returns true only after the compress and close steps complete; any exception leaves
            // the result false.
            resizedBitmap.compress(formato, 100, out);
            out.close();  
    		correcto = true;
        } 
        catch(Exception ex){
        	ex.printStackTrace();
        }
		
		return correcto;
	}
	
	private Bitmap.CompressFormat dameFormatoImagen(String nombreImagen){
		Bitmap.CompressFormat formatoImagen = Bitmap.CompressFormat.JPEG;
		
		try 
        {     
			// "foto%20sala-peq.jpg" splits into two parts and maps to JPEG, and "foto.PNG" maps to
			// PNG. A name with more than one dot, or none, keeps the JPEG default.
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
