/*
 * Decodes bitmaps reduced toward a requested size, either from app resources or over HTTP. Each
 * loader decodes twice. The first pass, with inJustDecodeBounds, reads only the dimensions.
 * calcularInSampleSize then picks a sample factor, and the second pass decodes the pixels with it.
 * An HTTP stream cannot be rewound, so the URL loaders open a second connection for the second
 * pass, and any failure there returns null.
 */
package imagenes;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UsosBitmap {
	
	public static Bitmap CargarBitmapId(Resources res, int resId,
			int reqWidth, int reqHeight) {

		    // First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    // In this pass the decoder allocates no pixels and returns null. It only fills
		    // outWidth and outHeight in options.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(res, resId, options);

		    // Calculate inSampleSize
		    options.inSampleSize = calcularInSampleSize(options, reqWidth, reqHeight);

		    // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	/**
	 * tipo picks both the base URL and a file-name suffix. Example: "mi foto.jpg" with PEQUENA
	 * requests rutaURL + "mi%20foto-peq.jpg". The suffix replace only touches ".jpg", so "a.png"
	 * keeps its name. For an unknown tipo, url stays empty and new URL fails, so the catch returns
	 * null.
	 */
	public static Bitmap CargarBitmapURL(String nombreImagen, int reqWidth, int reqHeight,int tipo,Activity a) throws FileNotFoundException{

			String url = "";
			
			String pNombreImagen=nombreImagen.replace(" ", "%20");
			String n= pNombreImagen;
			if(tipo == Enumerados.TamImagen.PEQUENA.valor){
				url=ApplicationState.rutaURL;
				n=pNombreImagen.replace(".jpg", "-peq.jpg");
			}
			else if(tipo == Enumerados.TamImagen.MEDIANA.valor){
				url=ApplicationState.rutaURL;
			}				
			else if(tipo == Enumerados.TamImagen.COMENTARIO.valor){
				url=ApplicationState.rutaURLComentarios;
			}				
			else if(tipo == Enumerados.TamImagen.COMENTARIOPEQ.valor){
				n=pNombreImagen.replace(".jpg", "-peq.jpg");
				url=ApplicationState.rutaURLComentarios;
			} else if(tipo == Enumerados.TamImagen.COMENTARIOMED.valor){
				n=pNombreImagen.replace(".jpg", "-med.jpg");
				url=ApplicationState.rutaURLComentarios;
			}
			InputStream is = null;
		    Bitmap bitmap = null;
			try {
				//primero saco el tamaño
				URL myFileUrl= new URL(url+n);
				HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
				conn.setDoInput(true);
				// Each connection may wait 3 s to connect and 6 s to read, and there are two
				// connections.
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(6000);
				conn.connect();
				
				// First decode with inJustDecodeBounds=true to check dimensions
				BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = true;
				
				is =conn.getInputStream();
				BitmapFactory.decodeStream(is, null, options);
				
				// Calculate inSampleSize
				options.inSampleSize = calcularInSampleSize(options, reqWidth, reqHeight);

				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;

				// The first stream was consumed by the bounds pass, so the image is fetched again
				// for the pixel decode.
				is.close();
				
				//Ahora pillo el mapa de bits
				myFileUrl= new URL(url+n);
				conn= (HttpURLConnection)myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(6000);
				conn.connect();
				is= conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
				
			}  catch (Exception e) {
				e.printStackTrace();
					if (is != null){
						try {
							is.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
			}
		    
		    return bitmap;
	}
	

	
	
	
	/**
	 * Same two-pass download as the loader above, but the caller supplies the full URL directly.
	 */
	public static Bitmap CargarBitmapURL( int reqWidth, int reqHeight,int tipo, String url) throws FileNotFoundException{
		
			InputStream is = null;
		    Bitmap bitmap = null;
			try {
				//primero saco el tamaño
				URL myFileUrl= new URL(url);
				HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(6000);
				conn.connect();
				
				// First decode with inJustDecodeBounds=true to check dimensions
				BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = true;
				
				is =conn.getInputStream();
				BitmapFactory.decodeStream(is, null, options);
				
				// Calculate inSampleSize
				options.inSampleSize = calcularInSampleSize(options, reqWidth, reqHeight);

				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;

				is.close();
				
				//Ahora pillo el mapa de bits
				myFileUrl= new URL(url);
				conn= (HttpURLConnection)myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(6000);
				conn.connect();
				is= conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
				
			}  catch (Exception e) {
				e.printStackTrace();
					if (is != null){
						try {
							is.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
			}
		    
		    return bitmap;
	}
	
	/**
	 * The result is 1 when the image already fits. Otherwise the smaller side is divided by its
	 * requested size and rounded. Example: 2000×1000 with a request of 200×200 gives
	 * round(1000/200) = 5. For 1000×50 the same request gives round(50/200) = 0, which
	 * BitmapFactory treats like 1.
	 */
	public static int calcularInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;

		    if (height > reqHeight || width > reqWidth) {
		        if (width > height) {
		            inSampleSize = Math.round((float)height / (float)reqHeight);
		        } else {
		            inSampleSize = Math.round((float)width / (float)reqWidth);
		        }
		    }
		    return inSampleSize;
	}	
	
	
	
}
