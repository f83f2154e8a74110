/*
 * Shows on a Google map the equipment placements of one site, chosen by the "sitoId" intent extra.
 * onCreate loads the site and asks the map fragment for its map asynchronously. Once onMapReady
 * fires, each placement of that site that has coordinates becomes a marker titled with its
 * equipment description. The info window adapter receives the full placement list.
 */
package it.codebase.byron.mobile.mappe;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.adapters.AdapterMappaDotBeneSito;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Sito;

import java.util.LinkedList;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private DbSiti dbSiti;
    private Sito sitoCorrente;
    private DbAttrezzature dbAttrezzature;
    private DbSettori dbSettori;
    private DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito;
    private long sitoId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map2);
        initComponents();
    }

    private void initComponents() {
        // The launching intent must carry extras holding a "sitoId" long.
        sitoId= getIntent().getExtras().getLong("sitoId");
        dbSiti = new DbSiti(this);
        dbAttrezzature=new DbAttrezzature(this);
        dbSettori=new DbSettori(this);
        sitoCorrente=dbSiti.selectById(sitoId);
        dbDotazioneBeneClienteSito = new DbDotazioneBeneClienteSito(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later and relies on the database helpers and sitoCorrente set above.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng coordinate = null;
        LinkedList<DotazioneBeneClienteSito> dotazioniSitoCorrente = dbDotazioneBeneClienteSito.selectBySitoId(sitoCorrente.getId());

        for (DotazioneBeneClienteSito d:dotazioniSitoCorrente){
          // A zero latitude or longitude counts as missing, the same as null, so such placements
          // get no marker.
          if(d.getLat()!=null && d.getLat()!=0 && d.getLng()!=null && d.getLng()!=0) {
              coordinate = new LatLng(d.getLat(), d.getLng());

              if(d!=null) {
                  Attrezzatura attrezzaturaSito= dbAttrezzature.selectById(d.getAttrezzaturaId());
                  // The snippet carries the placement id as text.
                  mMap.addMarker(new MarkerOptions().position(coordinate).title(attrezzaturaSito.getDescrizione()).snippet(d.getId()+""));
                  // The camera moves for each marker, so it ends centred on the last placement
                  // with coordinates. With no such placement, the camera and zoom limits are left
                  // untouched.
                  mMap.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
              }
              // Zoom is limited to the range 14 to 24 once any placement has coordinates.
              mMap.setMinZoomPreference(14.0F);
              mMap.setMaxZoomPreference(24.0F);
          }
        }

        // The adapter gets every placement of the site, including those skipped above for lacking
        // coordinates.
        mMap.setInfoWindowAdapter(new AdapterMappaDotBeneSito(getLayoutInflater(),dotazioniSitoCorrente,getApplicationContext()));

    }



}
