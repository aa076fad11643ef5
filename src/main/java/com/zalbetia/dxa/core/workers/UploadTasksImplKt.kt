package com.zalbetia.dxa.core.workers
