package com.nornera.android.core;

import com.nornera.android.core.util.Validator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Module is a SDK's feature class that groups its respective components.
 */
public class Module
{

  /**
   * The name of the module.
   */
  private String name;

  /**
   * Represents whether the module is valid or not.
   */
  private boolean valid;

  /**
   * If this module is active or not. The module starts inactive.
   */
  private AtomicBoolean active;

  /**
   * Creates this module.
   *
   * @param name The name of the module.
   */
  public Module( String name )
  {
    // A module starts valid and inactive.
    this.valid = true;
    this.active = new AtomicBoolean( false );
    this.name = name;
  }

  /**
   * Checks whether this module is valid or not.
   * <p>
   * The module must not be invalidated and the SDK version must be valid.
   *
   * @return If it is valid.
   */
  public boolean isValid()
  {
    // Even a module that was never invalidated reports invalid when the SDK version check fails.
    return valid && Validator.isValidSDKVersion();
  }

  /**
   * Checks whether the module is valid or not and also sets it as invalid to make sure that the
   * check occur only once.
   *
   * @return If it was valid.
   */
  public boolean isValidAndInvalidate()
  {
    // Check and invalidate are two separate steps, so concurrent callers may both see true. valid
    // is a plain boolean, unlike the atomic active flag.
    boolean wasValid = isValid();

    if ( wasValid )
    {
      setInvalid();
    }

    return wasValid;
  }

  /**
   * Defines the module as inactive.
   */
  public void setInactive()
  {
    active.set( false );
  }

  /**
   * Defines the module as active.
   */
  public void setActive()
  {
    active.set( true );
  }

  /**
   * If this module is active or not.
   *
   * @return If it's active.
   */
  public boolean isActive()
  {
    return active.get();
  }

  /**
   * Set this module as invalid. A module is valid in the first moment and then is set as
   * invalid, for example by the {@link #isValidAndInvalidate()} method.
   */
  public void setInvalid()
  {
    valid = false;
  }

  /**
   * Set this module as valid.
   */
  public void setValid()
  {
    valid = true;
  }

  /**
   * Verifies if this module should have its initialization flow when the SDK is started.
   *
   * @return If it must be initialized.
   */
  public boolean requiresInitialization()
  {
    return true;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
