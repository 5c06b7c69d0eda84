package com.brabevel.core.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brabevel.core.BuildConfig;
import com.brabevel.core.nativecore.wrappers.Plog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helper class to handle mock data extraction and injection.
 * This class manages the extraction of mock data files from assets and their
 * injection into the native core for testing purposes.
 */
public class MockDataHelper {
    
    private static native void useMockData0(String directoryPath);

    private static String mockDataDirectory;

    /**
     * Extract mock data from the specified asset file.
     * This method extracts files from the zip asset to the app's private directory,
     * decompressing any gzipped .pbf files during extraction.
     * 
     * @param context The Android context
     * @param assetFileName The name of the zip file in assets
     */
    private static void extractMockData(Context context, String assetFileName) throws IOException {
        // Use app's internal files directory for mock data
        mockDataDirectory = context.getFilesDir().getAbsolutePath() + File.separator + "mockData" + File.separator;

        File targetDir = new File(mockDataDirectory);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        Plog.v("Extracting mock data to: " + mockDataDirectory);

        // Extract the zip file with decompression
        try (InputStream assetInputStream = context.getAssets().open(assetFileName);
             ZipInputStream zipInputStream = new ZipInputStream(assetInputStream)) {

            extractZipWithDecompression(zipInputStream, mockDataDirectory);
        }

        useMockData0(mockDataDirectory);
    }

    /**
     * Extracts files from a zip stream to the target directory.
     * Entries ending in .pbf that start with the gzip magic bytes are decompressed,
     * all other entries are written as-is.
     *
     * @param zipInputStream Input stream containing the zip file data
     * @param targetDirectory Directory where extracted files should be written
     * @throws IOException If an I/O error occurs during extraction
     */
    private static void extractZipWithDecompression(ZipInputStream zipInputStream, String targetDirectory) throws IOException {
        ZipEntry zipEntry;
        byte[] buffer = new byte[8192];
        String targetRoot = new File(targetDirectory).getCanonicalPath() + File.separator;

        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (zipEntry.isDirectory()) {
                continue;
            }

            // Prepare target file
            File targetFile = new File(targetDirectory, zipEntry.getName());
            // Skip entries whose path would leave the target directory
            if (!targetFile.getCanonicalPath().startsWith(targetRoot)) {
                Plog.w("Skipping zip entry outside target directory: " + zipEntry.getName());
                continue;
            }
            targetFile.getParentFile().mkdirs();

            // Only .pbf files are candidates for decompression
            boolean isPbf = zipEntry.getName().endsWith(".pbf");

            // First, read the entry completely into memory
            ByteArrayOutputStream entryData = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = zipInputStream.read(buffer)) > 0) {
                entryData.write(buffer, 0, bytesRead);
            }
            byte[] rawData = entryData.toByteArray();

            // Check if the data is actually gzipped by looking at the magic bytes (0x1f 0x8b)
            boolean isGzipped = isPbf && rawData.length > 2 &&
                rawData[0] == 0x1f && rawData[1] == (byte) 0x8b;

            if (isGzipped) {
                // Decompress gzipped file
                try (ByteArrayInputStream dataStream = new ByteArrayInputStream(rawData);
                     GZIPInputStream gzipInputStream = new GZIPInputStream(dataStream);
                     FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {

                    int decompressedBytes;
                    while ((decompressedBytes = gzipInputStream.read(buffer)) > 0) {
                        bufferedOutputStream.write(buffer, 0, decompressedBytes);
                    }

                    Plog.v("Decompressed: " + zipEntry.getName());
                }
            } else {
                // Extract as-is
                try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
                    fileOutputStream.write(rawData);
                }
            }

            zipInputStream.closeEntry();
        }
    }

    /**
     * Get the directory where mock data has been extracted.
     * 
     * @return The absolute path to the mock data directory
     */
    public static String getMockDataDirectory() {
        return mockDataDirectory;
    }

    /**
     * Initializes mock data if a mock asset is specified.
     * <p>
     * Checks for the POINTR_MOCK_ASSET build configuration field and extracts
     * the specified zip file from assets if mock data should be processed.
     * 
     * @param context The Android context for asset access
     * @return The path to the extracted mock data directory, or null if no mock data was extracted
     * @throws IOException If extraction fails
     */
    @Nullable
    public static String initializeMockData(@NonNull Context context) throws IOException {
        Plog.v("Checking for mock data initialization");
        
        if (!shouldProcessMockData()) {
            Plog.v("Not a test build, skipping mock data initialization");
            return null;
        }
        
        // Check if mock data asset is specified in the build configuration
        String mockDataAsset = readBuildConfigString("POINTR_MOCK_ASSET");
        if (mockDataAsset != null) {
            Plog.v("Initializing mock data from: " + mockDataAsset);
            extractMockData(context, mockDataAsset);
            return mockDataDirectory;
        } else {
            Plog.v("No mock asset specified in build config");
        }
        
        return null;
    }
    
    @Nullable
    private static String readBuildConfigString(@NonNull String name) {
        try {
            Field field = BuildConfig.class.getField(name);
            if (field.getType() != String.class) {
                return null;
            }
            Object value = field.get(null); // static field => no instance needed
            return value == null ? null : ((String) value).isEmpty() ? null : (String) value;
        } catch (Throwable ignored) {
            // Field missing in this build (or not accessible)
            return null;
        }
    }

    /**
     * Checks if mock data processing should occur in this build.
     * 
     * @return true if a non-empty POINTR_MOCK_ASSET is set in the build configuration
     */
    public static boolean shouldProcessMockData() {
        return readBuildConfigString("POINTR_MOCK_ASSET") != null;
    }
}
