package com.zenderel.Bean;

import android.graphics.Bitmap;

import java.io.Serializable;

//自定义类使用Serializable实现传递
 public class VideoEditInfo implements Serializable
    {
        /**
         * A Bitmap is not Serializable, so it is transient: a serialized copy carries the time
         * only.
         */
        public transient Bitmap bitmap;

        public long time;

        @Override
		public String toString()
        {
            return "VideoEditInfo{" + "path='" + bitmap + '\'' + ", time='" + time + '\'' +'}';
        }
		
    }
