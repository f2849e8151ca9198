/*
 * Responds to a dialog click by looking up the platform StorageManager through reflection and
 * reading its storage volumes; exceptions raised on the way are printed and shown to the user in a
 * long toast.
 */
package edu.melvono.openfiledialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.storage.StorageManager;
import android.widget.Toast;

class StorageVolumeClickListener implements DialogInterface.OnClickListener {

    final Context context;

    StorageVolumeClickListener(final Context context) {

        this.context = context;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        try {

            final Class < ? > storageManagerClass;

            try {

                storageManagerClass = Class.forName("android.os.storage.StorageManager");

            } catch (ClassNotFoundException ex) {

                // NoClassDefFoundError is an Error, not an Exception, so the catch below does not
                // handle it and it leaves onClick.
                throw new NoClassDefFoundError(ex.getMessage());
            }

            final StorageManager storageManager;

            storageManager = (StorageManager) context.getSystemService(storageManagerClass);

            // getSystemService returns null when the service is unavailable, which skips the
            // volume lookup.
            if (null != storageManager) {

                final Iterable < ? > storageVolumes;

                storageVolumes = storageManager.getStorageVolumes();

                storageVolumes.iterator();
            }

        } catch (final Exception e) {

            e.printStackTrace();
            Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
