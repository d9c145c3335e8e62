package it.brinolix.puzzle;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static holder for the saved puzzle. The data file holds the int size, the int time, then the
 * tile numbers.
 */
public class DataUtil {


    private static DataUtil mInstance = null;
    private static final String DATA_FILE = "PazzleDataf.txt";
    private static final String MAP_FILE = "PazzleImagef.png";
    private static final String COL_FILE = "PazzleColorf.txt";
    private static Context mContext;
    private static File file;
    private static int[] mNumTessera;
    private static int[] mColTessera;
    private static int mTimeGame;
    private static int mSize;


    public static int[] getNumTessera() {
        return mNumTessera;
    }
    public static int[] getColTessera() {
        return mColTessera;
    }
    public static int getTimeGame() {
        return mTimeGame;
    }
    public static int getSize() {
        return mSize;
    }

    // The Method returns the current instance of this Class.
    public static DataUtil getInstance(Context context){
        // The context is replaced on every call, even when the instance already exists. Save and
        // load use whichever context was passed last, so this must be called before them.
        mContext = context;
        if(mInstance == null){
            mInstance = new DataUtil();
        }
        return mInstance;
    }

    // Loads the saved game data from the internal data file
    // into the static fields and arrays
    public final static boolean loadData(){


        FileInputStream dataStream = null;
        DataInputStream dataIn = null;

        try{
            dataStream = mContext.openFileInput(DATA_FILE);
            dataIn = new DataInputStream(dataStream);


            // The read order must match saveData: size, then time, then the tiles.
            mSize = dataIn.readInt();
            mTimeGame = dataIn.readInt();
            // For size 4 this reads 4*4 = 16 tile ints.
            mNumTessera = new int [ mSize * mSize];
            mColTessera = new int [ mSize * mSize];
            int n=0;
            for (n = 0; n < mSize * mSize; n++)
                mNumTessera[n] =  dataIn.readInt();


        }catch(FileNotFoundException e){

            // With no file yet, the statics keep their earlier values. An IOException can leave
            // them partly updated.
            return false;
        }catch (IOException e) {
            try{
                dataStream .close();
            }catch(IOException ex){}
            return false;
        }catch (Throwable t) {
            try{
                dataStream .close();
            }catch(IOException e){}
            throw t;
        }
        try{
            dataStream .close();
        }catch(IOException e){
            return false;
        }
        return true;

    }


    // This Method saves the data in local
    public final static boolean saveData(Tessera[][] tesseras, long timeGame, int size) {

        FileOutputStream dataStream = null;
        DataOutputStream dataOut = null;

        //write data
        try {

            // Private mode replaces any earlier file.
            dataStream = mContext.openFileOutput(DATA_FILE, Context.MODE_PRIVATE);
            dataOut = new DataOutputStream(dataStream);


            dataOut.writeInt(size);
            // The time is cut to int, so values above Integer.MAX_VALUE wrap.
            dataOut.writeInt((int) timeGame);

            // Tiles are written row by row, which is the order loadData reads. The grid must be at
            // least size by size.
            for (int r = 0; r < size; r++)
                for (int c = 0; c < size; c++ ) {
                    dataOut.writeInt(tesseras[r][c].mNumber);
                }


        } catch (IOException ioe) {
            return false;
        } finally {
            try {
                if (dataStream != null) {
                    dataStream.flush();
                    dataStream.close();
                }
            } catch (IOException ioe) {
                // A failed flush or close reports false even after all writes succeeded.
                return false;
            }
        }
        return true;
    }



    // Saving an ImageClass is not implemented; it always reports success
    public final static boolean saveData(final ImageClass imageClass){
            return true;

    }

    /**
     * Writes the image as PNG, then the tile grid into the data file and the colour grid into the
     * colour file.
     */
    public final static boolean saveData(Bitmap bitmap, Tessera[][] tesseras, Tessera[][] colTesseras, long timeGame, int size) {

        FileOutputStream dataStream = null, mapStream = null, colorStream = null;
        DataOutputStream dataOut = null, bitmapOut = null;

        try {

            // Write the Image
            mapStream = mContext.openFileOutput(MAP_FILE, Context.MODE_PRIVATE);
            DataOutputStream mDos = new DataOutputStream(mapStream);


            // PNG ignores the quality value. On failure, no data file is written.
            if(!bitmap.compress(Bitmap.CompressFormat.PNG, 100, mDos))
                return false;

            //write data
            dataStream = mContext.openFileOutput(DATA_FILE, Context.MODE_PRIVATE);
            dataOut = new DataOutputStream(dataStream);
            colorStream = mContext.openFileOutput(COL_FILE, Context.MODE_PRIVATE);
            bitmapOut = new DataOutputStream(colorStream);

            dataOut.writeInt(size);
            dataOut.writeInt((int) timeGame);

            // Each grid is written whole, row by row: the tiles into the data file, the order
            // loadData reads, and the colours into the colour file.
            for (int r = 0; r < size; r++)
            for (int c = 0; c < size; c++ ) {
                dataOut.writeInt(tesseras[r][c].mNumber);
            }
            for (int r = 0; r < size; r++)
                for (int c = 0; c < size; c++ ) {
                    bitmapOut.writeInt(colTesseras[r][c].mNumber);
                }

        } catch (IOException ioe) {
            return false;
        } finally {
            // Once both the image and data files were opened, all the streams are flushed and closed.
            if (mapStream != null && dataStream != null) {
                try {
                    mapStream.flush();
                    dataStream.flush();
                    colorStream.flush();
                    mapStream.close();
                    dataStream .close();
                    colorStream.close();
                } catch (IOException ioe) {
                    return false;
                }
            } else if (mapStream != null) {
                // The save failed after the image file was opened: close it and drop the image.
                try {
                    mapStream.close();
                } catch (IOException ioe) {}
                mContext.deleteFile(MAP_FILE);
            }
        }


        return true;
    }



 }
