package com.fenranor.sdk.engine.media
