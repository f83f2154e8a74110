/*
 * Full-screen camera screen: it shows a live preview on a SurfaceView, and when the button is
 * pressed it autofocuses and takes a JPEG, which it stores under the app's files directory. The
 * surface callbacks own the Camera: surfaceCreated opens it, surfaceChanged picks the picture size
 * and parameters and starts the preview, and surfaceDestroyed releases it. The intent extras read
 * in onCreate decide where the photo goes and what happens next. The options are returning its
 * path in the "result" extra, a dated pest-proofing folder, or a separate GPS-tag folder. For
 * byronscan "ok" there is also a crop step, and its output is rotated, measured for dark-pixel
 * coverage by doGreyscale and handed to Monitoraggio.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.codebase.byron.mobile.attrezzature.azioni.Monitoraggio;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * Implements SurfaceHolder.Callback so the preview surface lifecycle drives opening, configuring
 * and releasing the camera; mCamera is usable only between surfaceCreated and surfaceDestroyed.
 */
public class CameraActivity extends Activity implements Callback{

    private Camera mCamera;
    /**
     * Set once startPreview succeeds, so that a later surfaceChanged stops the running preview
     * before changing parameters; surfaceDestroyed clears it.
     */
    private boolean mPreviewRunning;
    LayoutInflater controlInflater = null;
    /**
     * Together with idVisita, this forms the shared photo name "<idSelezionata>-<idVisita>.jpg"
     * used by capture, crop and result handling; for example, ids 12 and 7 give "12-7.jpg".
     */
    private Long idSelezionata;
    private long idVisita;
    /**
     * When non-null, surfaceChanged leaves the JPEG rotation unset; only the exact value "ok"
     * sends the saved photo through crop().
     */
    private String byronScan;
    /**
     * Coverage label written by doGreyscale through setSoglia and read through getSogliaByronScan.
     */
    private String sogliaByronScan;
    private final int SOGLIA = 43;
    /**
     * Boxed, but onCreate fills them with Bundle.getBoolean, which yields false for an absent key,
     * so they are non-null from then on and unboxing them in onPictureTaken does not fail.
     */
    private Boolean pestProofing;
    private Boolean pestDet;
    /**
     * Sends captures to the separate fotoTagGps directory with a 180-degree turn instead of to the
     * Byron folder.
     */
    private boolean fromTagGps = false;

    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() must be non-null here; absent long keys read as 0, which still yields a file
        // name such as "0-0.jpg".
        idSelezionata = getIntent().getExtras().getLong("idDotazione");
        idVisita = getIntent().getExtras().getLong("idVisita");
        byronScan = getIntent().getExtras().getString("byronscan");
        pestProofing = getIntent().getExtras().getBoolean("pestProofing");
        pestDet = getIntent().getExtras().getBoolean("pestDetection");
        fromTagGps = getIntent().getExtras().getBoolean("fromTagGps",false);

        // Window features must be requested before setContentView, so these calls come first.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);

        mSurfaceView = (SurfaceView) findViewById(R.id.camerapreview);
        mSurfaceHolder = mSurfaceView.getHolder();
        // The camera itself is opened only once the surface exists, in surfaceCreated, not here.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        controlInflater = LayoutInflater.from(getBaseContext());
        View viewControl = controlInflater.inflate(R.layout.cameracontrol, null);
        LayoutParams layoutParamsControl
                = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // The control layout is added as a second full-size content view over the preview, so the
        // take-picture button sits on top of the camera image.
        this.addContentView(viewControl, layoutParamsControl);

        Button buttonTakePicture = (Button) findViewById(R.id.takepicture);
        buttonTakePicture.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Capture is chained through autofocus: the callback takes the picture whether or
                // not focusing succeeded.
                mCamera.autoFocus(myAutoFocusCallback);
            }});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hands the photo already written at Byron/<idSelezionata>-<idVisita>.jpg to the crop library
     * through a FileProvider URI whose authority is the package name, so a provider with that
     * authority must be declared. The cropped image comes back in onActivityResult; any failure
     * here shows an error toast and closes the activity without setting a result.
     */
    public void crop(){
        try {
            File file = null;

            // /data/data/<appId>/files
            file = new File(getApplicationContext().getFilesDir(), "Byron");

            final File photo = new File(file, idSelezionata+
                    "-" + idVisita + ".jpg");


            /*
             * ESEGUO CROP***************************************
             * */
            Uri imageUri;
            imageUri = FileProvider.getUriForFile(
                    this,
                    getPackageName(),
                    photo);

            Log.e("PESTP", "ENTRO IF");

            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(CameraActivity.this,"Si è verificato un errore",Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Any result code other than RESULT_OK or the crop error code is ignored. Both handled
     * branches overwrite the Byron photo file with the image rotated 270 degrees and start
     * Monitoraggio with a coverage text from doGreyscale. They then finish this activity straight
     * away.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
            // This branch reads the data as a crop result through CropImage.getActivityResult.
            if (requestCode == 203) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                if (resultCode == RESULT_OK) {
                    try {
                        Uri resultUri = result.getUri();
                        // The cropped output is opened through the URI's path, so this works only
                        // when the crop library returns a file URI.
                        File source = new File(resultUri.getPath());

                        File file = new File(getApplicationContext().getFilesDir(), "Byron");

                        File destination = new File(file, idSelezionata+
                                "-" + idVisita + ".jpg");

                        // Copying over the usual name means the steps below read the cropped image
                        // from the standard photo path.
                        FileInputStream in = new FileInputStream(source);
                        FileOutputStream out = new FileOutputStream(destination);

                        // Copy the bits from instream to outstream
                        IOUtils.copy(in,out);
                        in.close();
                        out.close();

                        File filebitmap = new File(file, idSelezionata+
                                "-" + idVisita + ".jpg");
                        String path = filebitmap.getAbsolutePath();
                        // bm keeps the unrotated crop: the coverage figure is computed on it,
                        // while the rotated copy is what ends up on disk.
                        final Bitmap bm = BitmapFactory.decodeFile(path);
                        Matrix matrix = new Matrix();
                        // A 270-degree rotation; createBitmap with this matrix swaps the output
                        // width and height.
                        matrix.postRotate(270);
                        Bitmap rotatedImg = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                        Intent monitoraggio = new Intent(CameraActivity.this, Monitoraggio.class);
                        monitoraggio.putExtra("dotazioneId", idSelezionata);
                        monitoraggio.putExtra("Azioneid", 8l);
                        monitoraggio.putExtra("visitaId", idVisita);
                        // doGreyscale runs while the extras are built, before Monitoraggio starts,
                        // and as a side effect it also sets sogliaByronScan.
                        monitoraggio.putExtra("noteFromByronScan", doGreyscale(bm, true));

                        startActivityForResult( monitoraggio, TipoAzione.monitoraggio.getIndex());
                        FileOutputStream fOut = null;
                        try {
                            // Overwrites the cropped file with the rotated image at JPEG quality
                            // 85, after Monitoraggio has already been started.
                            fOut = new FileOutputStream(filebitmap);
                            rotatedImg.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                            fOut.close();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        bm.recycle();
                        rotatedImg.recycle();
                        CameraActivity.this.finish();
                    }catch (Exception e){
                        Toast.makeText(CameraActivity.this,"Si è verificato un errore",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // A crop failure shows a generic toast and leaves the activity open for
                    // another shot.
                    Exception error = result.getError();
                    Toast.makeText(CameraActivity.this,"Si è verificato un errore",Toast.LENGTH_SHORT).show();
                }
            }


            // Request code 1 takes the image from a "data" bitmap extra, first writing it to the
            // photo path as JPEG quality 100, or without extras from the file already at that
            // path. A null data Intent throws at getExtras and is only logged by the outer catch.
            if ( requestCode == 1 ) {
                try {
                    Bundle extras = data.getExtras();
                    File file = new File(getApplicationContext()
                            .getFilesDir(), "Byron");

                    File photo = new File(file, idSelezionata+
                            "-" + idVisita + ".jpg");

                    Bitmap bitmap;

                    if (extras != null) {
                        //get the image bitmap
                        bitmap = (Bitmap) extras.getParcelable("data");

                        try {
                            FileOutputStream out = new FileOutputStream(photo);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        photo = new File(file, idSelezionata+
                                "-" + idVisita + ".jpg");
                        String path = photo.getAbsolutePath();
                        bitmap = BitmapFactory.decodeFile(path);
                    }

                    // From here the flow matches the crop branch: rotate, compute coverage on the
                    // unrotated bitmap, start Monitoraggio, overwrite the file at quality 85,
                    // recycle and finish.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(270);
                    Bitmap rotatedImg = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    Intent monitoraggio = new Intent(CameraActivity.this, Monitoraggio.class);
                    monitoraggio.putExtra("dotazioneId", idSelezionata);
                    monitoraggio.putExtra("Azioneid", 8l);
                    monitoraggio.putExtra("visitaId", idVisita);
                    monitoraggio.putExtra("noteFromByronScan", doGreyscale(bitmap, true));

                    startActivityForResult( monitoraggio, TipoAzione.monitoraggio.getIndex());
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(photo);
                        rotatedImg.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                        fOut.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap.recycle();
                    rotatedImg.recycle();
                    CameraActivity.this.finish();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }


    }

    /**
     * Runs after surfaceCreated and again on each size or format change. Stopping a running
     * preview first means parameters are applied to a stopped camera before the preview restarts
     * on the new holder.
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                               int arg3) {
        if(mPreviewRunning){
            mCamera.stopPreview();
        }

        Camera.Parameters p = mCamera.getParameters();
        Camera.Size pictureSize = null;
        ArrayList<Camera.Size> sizes = (ArrayList<Camera.Size>) p.getSupportedPictureSizes();

        //SCELGO LA DIMENSIONE PICTURE IN BASE ALLA WIDTH
        if (sizes.get(0).width > sizes.get(sizes.size()-1).width) {
            for (int i = sizes.size()-1 ; i >= 0 ; --i) {
                if(sizes.get(i).width >= 640){
                    pictureSize = sizes.get(i);
                    break;
                }

            }
        } else {
            for (int i = 0; i < sizes.size(); ++i) {
                if(sizes.get(i).width >= 640){
                    pictureSize = sizes.get(i);
                    break;
                }
            }
        }
        p.setPictureSize(pictureSize.width, pictureSize.height);
        p.setJpegQuality(80);

        // The rotation is set only when byronScan is absent; the "ok" flow instead rotates the
        // cropped image by hand in onActivityResult.
        if ( byronScan == null ) {
            int degrees = 0;
            switch(getWindowManager().getDefaultDisplay().getRotation())
            {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            // Example: a display at ROTATION_90 gives (270 - 90 + 360) % 360 = 180, and ROTATION_0
            // gives 270; adding 360 keeps the value non-negative before the modulo.
            p.setRotation((270 - degrees + 360) % 360);
        }
        // Flash is forced on for every shot whenever the device reports a flash.
        if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }

        mCamera.setParameters(p);

        try{
            // On IOException the preview is not started and mPreviewRunning stays false, so the
            // next surfaceChanged skips stopPreview.
            mCamera.setPreviewDisplay(arg0);
            mCamera.startPreview();
            mPreviewRunning = true;
        }catch(IOException e){
            Log.e("camera", e.getMessage(), e);
        }

    }

    /**
     * Stops the preview and releases the camera; mCamera keeps its reference, so it must not be
     * used again until surfaceCreated opens a new one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        mCamera.stopPreview();
        mPreviewRunning = false;
        mCamera.release();

    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // Camera.open() with no argument opens the first back-facing camera.
        mCamera = Camera.open();
    }

    AutoFocusCallback myAutoFocusCallback = new AutoFocusCallback(){
        public void onAutoFocus(boolean arg0, Camera arg1) {
            try{
                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                mCamera.takePicture(null, null, jpegCallback);
            }catch(Exception e){
                e.printStackTrace();
                Log.e("DEBUG", "ERROREEEEEEEEEE");
                Log.e("DEBUG", "ERROREEEEEEEEEE " + e.getMessage());
                Toast.makeText(CameraActivity.this, getResources().getString(R.string.errore), Toast.LENGTH_LONG).show();
            }
        }};

    /**
     * Receives the JPEG bytes and stores them in a location chosen from the extras. Every branch
     * that writes the file puts its absolute path in the "result" extra and finishes, except
     * byronScan "ok", which goes on to crop() instead.
     */
    PictureCallback jpegCallback = new PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {



            if(!fromTagGps) {

                // With deg 0 the matrix is the identity and the scaled bitmap keeps its size, so
                // these steps amount to decoding and re-encoding the JPEG at quality 100.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                int deg = 0;
                Matrix matrix = new Matrix();
                matrix.postRotate(deg);
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);


                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                ByteArrayOutputStream ostream = new ByteArrayOutputStream();

                rotatedBitmap.compress(CompressFormat.JPEG, 100, ostream);



                //converting bitmap into byte array
                byte[] imageByteArray = ostream.toByteArray();


                File path = null;
                File photo = null;

                // /data/data/<appId>/files
                path = new File(
                        getApplicationContext().getFilesDir(), "Byron");



                //creating a file
                path.mkdirs();

                // Pest-proofing photos go to Byron/pestProofing/dd-MM-yyyy/ under a random UUID
                // name, so repeated shots on the same day do not overwrite each other. Other
                // photos reuse the fixed id name and replace any earlier file; a single-digit day
                // or month is zero-padded, so day 5 becomes "05".
                if(pestProofing != null && pestProofing){
                    File pathpestProofing = new File(path, "pestProofing");
                    String data_giorno = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    if(data_giorno.length() == 1){
                        data_giorno = "0" + data_giorno;
                    }
                    String data_mese = "" + (Calendar.getInstance().get(Calendar.MONTH)+1);
                    if(data_mese.length() == 1){
                        data_mese = "0" + data_mese;
                    }
                    String data_anno = "" + Calendar.getInstance().get(Calendar.YEAR);
                    File pathpestProofingMonth = new File(pathpestProofing, data_giorno + "-" + data_mese +"-"+data_anno);
                    pathpestProofingMonth.mkdirs();
                    photo = new File(pathpestProofingMonth, UUID.randomUUID().toString() + ".jpg");
                    android.util.Log.e("MTT",photo.getAbsolutePath());
                }else{
                    photo = new File(path, idSelezionata+
                            "-" + idVisita + ".jpg");
                }

                // The success toast showing the chosen resolution is skipped for pest-detection
                // captures.
                if (pestDet == null || !pestDet) {
                    Toast.makeText(CameraActivity.this, "Foto Scattata con successo. Risoluzione " + camera.getParameters()
                            .getPictureSize().width + " x " + camera.getParameters()
                            .getPictureSize().height, Toast.LENGTH_LONG).show();
                }


                try {
                    if(!photo.exists()){ photo.createNewFile();}

                    FileOutputStream filecon = new FileOutputStream(photo);
                    filecon.write(imageByteArray);
                    filecon.close();
                    Log.e("DEBUG", "SCRIVO FILE "+photo.getAbsolutePath());


                } catch (IOException e) {
                    // A write failure cancels with RESULT_CANCELED and returns before any of the
                    // routing below.
                    e.printStackTrace();
                    Toast.makeText(CameraActivity.this, getResources().getString(R.string.errore), Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }

                // byronScan "ok" takes priority over the pest flags; the three remaining branches
                // all return the same "result" path and finish.
                if ( byronScan !=null && byronScan.equals("ok") ) {
                    crop();

                } else if(pestProofing){
                    Intent dati = new Intent();

                    dati.putExtra("result", photo.getAbsolutePath());
                    setResult(RESULT_OK, dati);
                    finish();
                }else if(pestDet) {
                    Intent dati = new Intent();

                    dati.putExtra("result", photo.getAbsolutePath());
                    setResult(RESULT_OK, dati);
                    finish();
                } else {
                    Log.e("DEBUG", "ENTRO ELSE");
                    final Intent dati = new Intent();
                    dati.putExtra("result", photo.getAbsolutePath());
                    setResult(RESULT_OK, dati);
                    finish();

                }
            }else{
                // Tag-GPS captures are turned 180 degrees, saved under fotoTagGps with a random
                // UUID name and returned like the other paths. Any exception is only logged, so
                // the activity then stays open without a result.
                try {
                    File dir = new File(getApplicationContext()
                            .getFilesDir(), "fotoTagGps");


                    dir.mkdirs();


                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    int deg = 180;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(deg);

                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);


                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();

                    rotatedBitmap.compress(CompressFormat.JPEG, 100, ostream);



                    //converting bitmap into byte array
                    byte[] imageByteArray = ostream.toByteArray();
                    File photo = new File(dir, UUID.randomUUID().toString() + ".jpg");
                    if(!photo.exists()){ photo.createNewFile();}

                    FileOutputStream filecon = new FileOutputStream(photo);
                    filecon.write(imageByteArray);
                    filecon.close();
                    Intent dati = new Intent();

                    dati.putExtra("result", photo.getAbsolutePath());
                    setResult(RESULT_OK, dati);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }
    };

    /**
     * Converts each pixel to a grey level with weights 0.21, 0.72 and 0.07 for red, green and
     * blue. With toBoundary true it counts pixels darker than 109 as full and the rest as free,
     * writing black or white into the scratch bitmap bmOut. It returns the truncated percentages
     * as "(Full: P% - Free: Q%)" and sets sogliaByronScan through setSoglia. Example: 100 x 100
     * pixels with 3000 dark ones give Full 30% and Free 70%.
     */
    private String doGreyscale(Bitmap bm, boolean toBoundary)
    {
        int coverFull = 0;
        int coverFree = 0;
        int totCover = 0;
        int A, R, G, B;
        int width, height;
        width = bm.getWidth();
        height = bm.getHeight();

        Bitmap bmOut = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());

        int RGB;
        double valoreEstratto;
        int colP;

        // scan through all rows
        for(int y = 0; y < width; y++)
            // and then all columns
            for(int x = 0; x < height; x++)
            {
                // get one pixel
                colP = bm.getPixel(y, x);
                A = Color.alpha(colP);
                R = Color.red(colP);
                G = Color.green(colP);
                B = Color.blue(colP);

                // Example: R=100, G=50, B=0 gives 21 + 36 + 0 = 57, which is then truncated to an
                // int.
                valoreEstratto = 0.21*R + 0.72*G + 0.07*B;

                RGB = (int) (valoreEstratto);

                // count black/white pixels of the grey value, or keep grey including alpha
                if(toBoundary){
                    // portaInBn receives the grey value in all three channels, so the average it
                    // tests is that grey value.
                    if( portaInBn(A,RGB,RGB,RGB, bmOut, y, x) < 0)
                        coverFull += 1;
                    else
                        coverFree += 1;
                }else
                    bmOut.setPixel(y, x, Color.argb(A, RGB, RGB, RGB));
            }
        totCover = width * height;

        // Integer division truncates, so Full and Free can sum to less than 100; for example, 3
        // pixels with 1 dark give 33% and 66%.
        int percFree = ((coverFree*100)/(totCover));
        int percFull = ((coverFull*100)/(totCover));

        if(coverFull <= 0 )
            setSogliaByronScan("sogliaCopertura1");

        // coverFull*4/totCover gives 0 below a quarter dark, 1 from a quarter, 2 from half, 3 from
        // three quarters, and 4 only when every pixel is dark. It runs after the coverFull check,
        // so it sets the final label.
        setSoglia( (coverFull*4)/(totCover) );

        String valoriCopertura = "(" + "Full: " + percFull + "%" + " - " + "Free: " + percFree + "%" + ")";
        return valoriCopertura;
    }

    /**
     * Thresholds the average of R, G and B at 109: below it, it writes black into bm at (y, x) and
     * returns -1; otherwise it writes white and returns 1.
     */
    private int portaInBn(int A, int R, int G, int B, Bitmap bm, int y, int x){

        if( (((R+G+B)/3) < 109) ){
            bm.setPixel(y, x, Color.rgb(0, 0, 0));//nero
            return -1;
        }else{
            bm.setPixel(y, x, Color.rgb(255, 255, 255));//bianco
            return 1;
        }
    }

    public String getSogliaByronScan() {
        return sogliaByronScan;
    }

    /**
     * Maps the 0..4 band from doGreyscale to a label: 1 to 4 become sogliaCopertura2 to
     * sogliaCopertura5, and 0 or any other value becomes sogliaCopertura1.
     */
    public void setSoglia(int percentuale) {
        if(percentuale == 1)
            setSogliaByronScan("sogliaCopertura2");
        else if(percentuale == 2)
            setSogliaByronScan("sogliaCopertura3");
        else if(percentuale == 3)
            setSogliaByronScan("sogliaCopertura4");
        else if(percentuale == 4)
            setSogliaByronScan("sogliaCopertura5");
        else
            setSogliaByronScan("sogliaCopertura1");
    }

    public void setSogliaByronScan(String sogliaByronScan) {
        this.sogliaByronScan = sogliaByronScan;
    }
}
