package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * Decodes data of one type into a resource of another type.
 *
 * @param <T> The type of the data to be decoded.
 * @param <Z> The type of the resource that will be returned.
 */
public interface b_2<T, Z> {
  /**
   * Returns <code>true</code> if the decoder can handle the data.
   *
   * @param source The data to be decoded.
   * @param options The options for decoding.
   */
  public boolean b(@NonNull T source, @NonNull Options options) throws IOException;

  /**
   * Decode the data and return the decoded resource.
   *
   * @param source The source data the resource should be decoded from.
   * @param width The requested width of the resource.
   * @param height The requested height of the resource.
   * @param options The options to apply to the decode.
   */
  @Nullable public Resource<Z> a(@NonNull T source, int width, int height,
      @NonNull Options options) throws IOException;
}
