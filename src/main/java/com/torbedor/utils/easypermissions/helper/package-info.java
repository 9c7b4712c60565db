/**
 * Limits the helper package to use within the library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
package com.torbedor.utils.easypermissions.helper;

import androidx.annotation.RestrictTo;
