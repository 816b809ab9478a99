package com.fenranor.sdk.utils
