/*
 * Downloads the floor-plan PDF of the site selected in SelezionaSitoPre into the app's files
 * directory and opens it through a chooser. It reads sitoSelezionato and prot from the activity
 * and, like the activity, switches prot to https on port 443. It is meant to run off the main
 * thread; any failure is reported with a toast.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ScaricaPlanimetriaTask implements Runnable {
      
   final SelezionaSitoPre activity;
     
   ScaricaPlanimetriaTask(SelezionaSitoPre activity) {
      this.activity = activity;
   }
   
   public void run()  {
      try{
         // mkdir creates only the last folder, so the "Byron" parent must already exist for the
         // file below to be written.
         File folderByron = new File(activity.getApplicationContext().getFilesDir()+"/Byron/planimetriesiti");
         if(!folderByron.exists()){
            folderByron.mkdir();
         }
         // One file per site, overwritten on each download.
         File dest = new File(folderByron, "planimetria_dito_"+activity.sitoSelezionato+".pdf");
         
      HttpURLConnection conSpostamento;
      SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
      String ip = prefs.getString("ip", "server.example");
      String porta = prefs.getString("porta", "443");
      if(porta.trim().equals("443")){
         activity.prot = "https";
      }
      URL url = new URL(activity.prot+"://"+ip+":"+porta+"/ByronWeb/stampe/stampa_planimetria.seam?planimetriaSize=A4&sitoId="+activity.sitoSelezionato);
      conSpostamento = (HttpURLConnection) url.openConnection();
      conSpostamento.setRequestMethod("GET");
      conSpostamento.setDoOutput(true);
      conSpostamento.connect();
      FileOutputStream fileOutput = null;
      InputStream inputStream = null;
      try {
      fileOutput = new FileOutputStream(dest);
      
      // Stream used for reading the data from the internet
      inputStream = conSpostamento.getInputStream();
      
      // this is the total size of the file
      int totalSize = conSpostamento.getContentLength();
      byte[] buffer = new byte[1024];
      int bufferLength = 0;
      int dlImageSize = 0;
      // Copies in 1 KB chunks until read signals end of stream.
      while ((bufferLength = inputStream.read(buffer)) > 0) {
         fileOutput.write(buffer, 0, bufferLength);
         dlImageSize += bufferLength;
         
         int progress = (int)dlImageSize * 100 / totalSize;
      }
      
      //close the output stream when complete //
      fileOutput.close();
      } finally {
         if (fileOutput != null) {
            fileOutput.close();
         }
         if (inputStream != null) {
            inputStream.close();
         }
         conSpostamento.disconnect();
      }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType( FileProvider.getUriForFile(activity, activity.getPackageName(), dest),
                           "application/pdf");
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Intent intent3 = Intent.createChooser(intent, "Open File");
    activity.startActivity(intent3);
      
      }
      catch (Exception e) {
         activity.runOnUiThread(new Runnable() {
            public void run() {
               Toast.makeText(activity.getApplicationContext(),
                     "Errore durante il download della planimetria",
                     Toast.LENGTH_LONG).show();
            }
         });
      }
   }
 }
