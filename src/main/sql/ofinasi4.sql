-- The loans that DescargarCartera downloads; a collector logs in as its usuarioid.
CREATE TABLE cartera (
    clienteid int, prestamoid int, clave text NOT NULL, nombre text NOT NULL, noprestamo text NOT NULL,
    capital double precision, interes double precision, moratorio double precision, iva double precision,
    gtocobranza double precision, total double precision, abono double precision, deposito double precision,
    foliomovil int, esquema text NOT NULL, usuarioid text NOT NULL,
    sucursal text NOT NULL, telefono text, fechaprestamo date, plazo int, tasa double precision,
    montoprestado double precision, pagosvencidos int,
    diasatraso int, fechavencimiento date NOT NULL, domicilio text NOT NULL
);

CREATE FUNCTION sclientemovil(usuario text, sucursal text) RETURNS SETOF cartera AS $$
    SELECT * FROM cartera c WHERE c.usuarioid = usuario AND c.sucursal = sclientemovil.sucursal
    ORDER BY c.prestamoid
$$ LANGUAGE sql STABLE SECURITY DEFINER;
